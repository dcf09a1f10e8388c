-- Data the stand-in database server serves for the query program App (config/zaltatec.json).
CREATE SCHEMA traffica;

CREATE TABLE traffica.controlinfo (
    start_date DATE,
    start_time TIME,
    stop_date DATE,
    stop_time TIME,
    table_name VARCHAR(64)
);
INSERT INTO traffica.controlinfo VALUES ('2026-11-30', '00:00:00', '2026-12-03', '23:59:59', 'traffica.rtt_volte');
INSERT INTO traffica.controlinfo VALUES ('2026-11-28', '00:00:00', '2026-12-03', '23:59:59', 'traffica.rtt_lte');

CREATE TABLE traffica.rtt_volte (
    imsi BIGINT,
    msisdn BIGINT,
    report_time TIMESTAMP,
    mme_name VARCHAR(32),
    cell_id INTEGER,
    duration_ms INTEGER
);
INSERT INTO traffica.rtt_volte VALUES (460001234567890, 8613800000001, '2026-12-01 08:15:00', 'MME1', 101, 35000);
INSERT INTO traffica.rtt_volte VALUES (460001234567890, 8613800000001, '2026-12-01 19:40:10', 'MME1', 205, 120000);
INSERT INTO traffica.rtt_volte VALUES (460001234567891, 8613800000002, '2026-12-02 09:00:00', 'MME1', 101, 8000);
INSERT INTO traffica.rtt_volte VALUES (460001234567890, 8613800000001, '2026-12-05 10:00:00', 'MME1', 101, 60000);

CREATE TABLE traffica.rtt_lte (
    imsi BIGINT,
    msisdn BIGINT,
    report_time TIMESTAMP,
    mme_name VARCHAR(32),
    cell_id INTEGER,
    bytes_up BIGINT
);
INSERT INTO traffica.rtt_lte VALUES (460001234567890, 8613800000001, '2026-12-01 12:00:00', 'MME1', 310, 204800);
INSERT INTO traffica.rtt_lte VALUES (460001234567891, 8613800000002, '2026-12-01 13:30:00', 'MME1', 101, 1024);
INSERT INTO traffica.rtt_lte VALUES (460001234567890, 8613800000001, '2026-11-28 23:00:00', 'MME1', 310, 4096);
