CREATE TABLE menu (vds TEXT PRIMARY KEY, cnCountry TEXT, enCountry TEXT, cnBrand TEXT, enBrand TEXT, imgName TEXT, mask_sample TEXT, attachment TEXT);
INSERT INTO menu VALUES ('OBD', '中国', 'China', 'OBD检测', 'ANCHE', 'anche.png', '*****************', '');
CREATE TABLE groupIndex (vds TEXT, model_num INTEGER, group_num TEXT, scope TEXT);
INSERT INTO groupIndex VALUES ('*****************', 1002, 'G1', '.*');
CREATE TABLE caption (group_num TEXT, model_num INTEGER, series TEXT, eng_capacity TEXT, eng_type TEXT, scope TEXT, reserve_value TEXT);
INSERT INTO caption VALUES ('G1', 1002, 'OBD检测', '', '', '', '');
CREATE TABLE activePath (group_num TEXT, system_name TEXT, vci_path TEXT, attachment TEXT, mask_code TEXT, secure TEXT);
INSERT INTO activePath VALUES ('G1', 'OBD', 'OBD', '[]', '', '');
