-- Clarify database (Oracle dialect; H2 with MODE=Oracle). Loading it drops everything first.
DROP ALL OBJECTS;

CREATE SCHEMA SA;

-- Clarify's objid generator: one sequence serves every table
CREATE SEQUENCE SA.OBJID_SEQ START WITH 1000;
CREATE ALIAS GETNEXTOBJID AS $$
long getNextObjid(java.sql.Connection connection, String tableName) throws java.sql.SQLException {
    java.sql.ResultSet rs = connection.createStatement().executeQuery("SELECT NEXT VALUE FOR SA.OBJID_SEQ");
    rs.next();
    return rs.getLong(1);
}
$$;

-- Configuration rows; Configurator reads the OCS_PERMISSION_PROPERTIES category
CREATE TABLE SA.TABLE_X_TICKETING_CFG (
    OBJID NUMBER(10) NOT NULL PRIMARY KEY,
    DEV NUMBER(10),
    MOD_DT DATE,
    MOD_BY VARCHAR2(80),
    ATTRIBUTE_CATEGORY VARCHAR2(80),
    ATTRIBUTE_NAME VARCHAR2(255),
    ATTRIBUTE_VALUE VARCHAR2(255),
    DESCRIPTION VARCHAR2(255),
    ACTIVE NUMBER(1)
);
