CREATE TABLE vin2brand (vin TEXT, country_brand TEXT);
INSERT INTO vin2brand VALUES ('LSV**************', '[{"country":"China","brand":"DEMO","cnBrand":"演示车"}]');
