CREATE TABLE vin2brand (vin TEXT, country_brand TEXT);
INSERT INTO vin2brand VALUES ('LSV**************', '[{"country":"China","brand":"DEMO_V1","cnBrand":"演示车"}]');
INSERT INTO vin2brand VALUES ('00000000000000000', '[{"country":"China","brand":"OBDII"}]');
