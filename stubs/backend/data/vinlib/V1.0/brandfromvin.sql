CREATE TABLE vin2brand (vin TEXT, country_brand TEXT);
INSERT INTO vin2brand VALUES ('LDM**************', '[{"country":"China","brand":"DEMO","cnBrand":"演示品牌"}]');
