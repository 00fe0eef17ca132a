-- Sample content for a log made with stubs/sql/engine-log-schema.sql: a finished session S1 with
-- an error, a warning, variables, statistics and log lines, its failed child S4, a running
-- session S2 and a dead one S3 (its inactivity timeout has passed).
INSERT INTO STB_LOG_DELIVERY_DLV VALUES
 ('D1', 'build/deliveries/demo/load.deliv', 'P1', 'dev', '3', 'alice', 'nightly load', 1796000000000, 'PK1', 'abc123'),
 ('D2', 'archive.deliv', 'P2', 'prod', '1', 'bob', 'archiving', 1796000000000, 'PK2', 'def456');

INSERT INTO STB_LOG_SESSION_SESS VALUES
 ('S1', 1, 'load_customers', 'D1', '2026/12/03 10:00:00.000', '2026/12/03 10:00:05.250', 0, 'engine1', 42000,
  'desk1', 'WEB_INTERACTIVE', 'MEMORY', 'dev', NULL, 600000, 1796119205250, 0, 1796119200000, 'A0', 'alice', '1.7.5.5'),
 ('S2', 1, 'load_orders', 'D1', '2026/12/02 09:00:00.000', NULL, NULL, 'engine1', 42000,
  'desk2', 'WEB_INTERACTIVE', 'MEMORY', 'dev', NULL, NULL, 1796202000000, 0, 1796202000000, 'A0', 'alice', '1.7.5.5'),
 ('S3', 1, 'Archive_Old', 'D2', '2026/12/01 08:00:00.000', NULL, NULL, 'engine2', 42001,
  'server9', 'SCHEDULER', 'COMMAND_LINE', 'prod', NULL, 60000, 1796284800000, 0, 1796284800000, NULL, 'bob', '1.7.5.5'),
 ('S4', 1, 'load_customers_child', 'D1', '2026/12/03 10:00:02.000', '2026/12/03 10:00:03.000', 1, 'engine1', 42000,
  'desk1', 'WEB_INTERACTIVE', 'MEMORY', 'dev', 'S1', 600000, 1796119203000, 0, 1796119202000, NULL, 'alice', '1.7.5.5');

INSERT INTO STB_LOG_SESSION_CHILDS_CSES VALUES ('S1', 'A2', 'S4');

INSERT INTO STB_LOG_ACTION_S_ACT VALUES
 ('D1', 'A0', 1, 'process', 1, 0, 0, 0, 0), ('D1', 'A1', 1, 'process', 0, 0, 0, 0, 0),
 ('D1', 'A2', 3, 'jdbc', 0, 0, 0, 0, 0), ('D1', 'A3', 3, 'jdbc', 0, 0, 0, 0, 1);

INSERT INTO STB_LOG_ACTION_ACT VALUES
 ('S1', 1, 'A0', 1, 'load_customers', 'load_customers', 'Process', NULL, NULL,
  '2026/12/03 10:00:00.000', '2026/12/03 10:00:05.250', 0, 1, 0, 1, 1),
 ('S1', 1, 'A1', 1, 'load_customers/extract', 'extract', 'Process', 'A0', 1,
  '2026/12/03 10:00:00.100', '2026/12/03 10:00:03.100', 1, 1, 0, 0, 2),
 ('S1', 1, 'A2', 1, 'load_customers/extract/read', 'read', 'Action', 'A1', 1,
  '2026/12/03 10:00:00.200', '2026/12/03 10:00:03.000', 1, 3, 0, 0, 3),
 ('S1', 1, 'A3', 1, 'load_customers/write', 'write', 'Action', 'A0', 1,
  '2026/12/03 10:00:03.200', '2026/12/03 10:00:05.200', 0, 1, 0, 0, 4),
 ('S2', 1, 'A0', 1, 'load_orders', 'load_orders', 'Process', NULL, NULL,
  '2026/12/02 09:00:00.000', NULL, NULL, 1, 0, 1, 1);

INSERT INTO STB_LOG_ACTION_PROP_ACP (SESS_ID, SESS_ITER, ACT_ID, ACT_ITER, ACP_NUM, ACP_NAME, ACP_SHORT_NAME,
  ACP_TYPE, PTY_TYPE_N, ACP_EXE_VAR, ACP_EXE_CLO, ACP_EXE_BLO, ACP_EXE_FORMAT) VALUES
 ('S1', 1, 'A0', 1, 10, 'TARGET_TABLE', 'TARGET_TABLE', 'String', 1, 'customers', NULL, NULL, NULL),
 ('S1', 1, 'A0', 1, 11, 'NOTE', 'NOTE', 'String', 1, NULL, NULL,
  X'789c4bcecf2d284a2d2e4e4d51c8cb2f49b552303152482e2d2ec9cf4d2d2a0600a3ee0ad1', 'DEFLATE'),
 ('S1', 1, 'A2', 1, 12, 'load_customers/extract/read/ROWS', 'ROWS', 'Integer', 2, '120', NULL, NULL, NULL),
 ('S1', 1, 'A3', 1, 13, 'load_customers/write/ROWS', 'ROWS', 'Integer', 2, '100', NULL, NULL, NULL),
 ('S1', 1, 'A2', 1, 14, 'load_customers/extract/read/CORE_RET_MESS', 'CORE_RET_MESS', 'String', 1,
  'Connection refused', NULL, NULL, NULL),
 ('S1', 1, 'A2', 1, 15, 'load_customers/extract/read/CORE_STACK_TRACE', 'CORE_STACK_TRACE', 'String', 1,
  NULL, 'java.net.ConnectException: Connection refused', NULL, NULL),
 ('S1', 1, 'A2', 1, 16, 'load_customers/extract/read/CORE_ACTION_TECHNOLOGY', 'CORE_ACTION_TECHNOLOGY',
  'String', 1, 'jdbc', NULL, NULL, NULL),
 ('S1', 1, 'A3', 1, 17, 'load_customers/write/CORE_RET_MESS', 'CORE_RET_MESS', 'String', 1,
  '2 rows rejected', NULL, NULL, NULL),
 ('S1', 1, 'A3', 1, 18, 'load_customers/write/CORE_TOLERATED_ERROR', 'CORE_TOLERATED_ERROR', 'Boolean', 1,
  'true', NULL, NULL, NULL);

INSERT INTO STB_LOG_ACTION_SPROP_ASP VALUES ('D1', 'A2', 'QUERY', 'select * from customers', NULL, NULL, NULL);

INSERT INTO STB_LOG_ACTION_STAT_AST VALUES
 ('S1', 1, 'A2', 1, 'ROWS_READ', 120), ('S1', 1, 'A3', 1, 'ROWS_WRITTEN', 100);

INSERT INTO STB_LOG_SESSION_STAT_SST VALUES ('S1', 1, 'ROWS_READ', 120, 1), ('S1', 1, 'ROWS_WRITTEN', 100, 1);

INSERT INTO STB_LOG_ACTION_ALTID_AAI VALUES ('D1', 'A2', 'designer', 'EXT-READ');

INSERT INTO STB_LOG_USER_ACTION_LOG_UAL VALUES
 ('S1', 1, 1, 'A2', 1, 1796119200500, 'load_customers/extract/read', 'reading customers', NULL, NULL, NULL),
 ('S1', 1, 2, 'A3', 1, 1796119203500, 'load_customers/write', NULL, 'writing customers', NULL, NULL);
