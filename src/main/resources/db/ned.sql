-- NED, the network element database (MySQL dialect; MariaDB here), as IAlarmAnalysisService.NED_SQL
-- reads it. Loading it drops the tables first.
DROP TABLE IF EXISTS networkelement, makemodeltype, make, model, netype, network, networkservice, ippriority,
    nestate, region, market, ip, site, state, country, timezone;

CREATE TABLE networkelement (
    AsfId INT PRIMARY KEY, Name VARCHAR(60) NOT NULL, PhysicalLocation VARCHAR(255), legacyFacility VARCHAR(60),
    SoftwareLoad VARCHAR(60), RouterId VARCHAR(60), NodeId VARCHAR(60), TurnUpdate DATE, OldTID VARCHAR(60),
    AcceptanceDate DATE, DesignDBId VARCHAR(60), isVerified INT, isGateway INT, ViaOSC INT, OPC VARCHAR(60),
    OPCLocationId VARCHAR(60), OSISystemId VARCHAR(60), OSIAreaAddress VARCHAR(60), ViaMI VARCHAR(60),
    MakeModelTypeId INT, NetworkId INT, SiteId INT, NEStateId INT
);
CREATE TABLE makemodeltype (AsfId INT PRIMARY KEY, MakeId INT, ModelId INT, NETypeId INT, Description VARCHAR(255));
CREATE TABLE make (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE model (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE netype (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE network (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE networkservice (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE ippriority (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE nestate (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE region (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE market (AsfId INT PRIMARY KEY, Name VARCHAR(60));
CREATE TABLE ip (
    AsfId INT PRIMARY KEY, Address VARCHAR(60), Port VARCHAR(10), DNSName VARCHAR(255), Description VARCHAR(255),
    Note VARCHAR(255), NetworkElementId INT, NetworkServiceId INT, IPPriorityId INT
);
CREATE TABLE site (
    AsfId INT PRIMARY KEY, CLLI VARCHAR(20), PostalCode VARCHAR(20), Address1 VARCHAR(255), Address2 VARCHAR(255),
    City VARCHAR(60), StateId INT, Phone VARCHAR(30), MarketId INT
);
CREATE TABLE state (AsfId INT PRIMARY KEY, Abbrev VARCHAR(5), countryId INT, timezoneId INT);
CREATE TABLE country (AsfId INT PRIMARY KEY, name VARCHAR(60), RegionId INT);
CREATE TABLE timezone (AsfId INT PRIMARY KEY, name VARCHAR(60));

-- A few network elements: two IP addresses, one, and none
INSERT INTO make VALUES (1, 'Ciena'), (2, 'Infinera');
INSERT INTO model VALUES (1, 'CN4200'), (2, 'DTN');
INSERT INTO netype VALUES (1, 'ADM'), (2, 'DWDM');
INSERT INTO makemodeltype VALUES (1, 1, 1, 1, 'Ciena CN4200 ADM'), (2, 2, 2, 2, 'Infinera DTN DWDM');
INSERT INTO network VALUES (1, 'Metro'), (2, 'Long Haul');
INSERT INTO networkservice VALUES (1, 'TL1'), (2, 'SNMP');
INSERT INTO ippriority VALUES (1, 'Primary'), (2, 'Secondary');
INSERT INTO nestate VALUES (1, 'In Service');
INSERT INTO region VALUES (1, 'North America');
INSERT INTO market VALUES (1, 'Miami'), (2, 'New York');
INSERT INTO country VALUES (1, 'United States', 1);
INSERT INTO timezone VALUES (1, 'US/Eastern');
INSERT INTO state VALUES (1, 'FL', 1, 1), (2, 'NY', 1, 1);
INSERT INTO site VALUES (1, 'MIAUFLWS', '33166', '3500 NW 79th Ave', 'Suite 100', 'Miami', 1, '305-555-0100', 1),
    (2, 'NYCMNY83', '10013', '60 Hudson St', '', 'New York', 2, '212-555-0100', 2);
INSERT INTO networkelement VALUES
    (1, 'L5MIAUFLWSDXPRG02XXL', 'Floor 2, Bay 14', 'MIA-FAC-2', '7.1.2', '10.1.1.1', '1021', '2019-03-04', 'MIAUFLWSDXP02',
     '2019-04-01', 'DDB-1021', 1, 0, 1, 'OPC-7', 'OPCL-3', '4900.0001.0001', '49.0001', 'N', 1, 1, 1, 1),
    (2, 'NYCMNY83K33197001', 'Floor 5, Bay 2', 'NYC-FAC-5', '12.3.0', '10.2.2.2', '2044', '2020-07-15', 'NYCMNY83K331',
     '2020-08-01', 'DDB-2044', 1, 1, 0, 'OPC-9', 'OPCL-5', '4900.0002.0002', '49.0002', 'Y', 2, 2, 2, 1),
    (3, 'NLLMGEAANLL1ID20345', 'Cage 3', NULL, '3.0', NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 0, NULL, NULL, NULL,
     NULL, NULL, 2, 2, NULL, 1);
INSERT INTO ip VALUES (1, '10.10.1.21', '3083', 'l5miauflwsdxprg02xxl.ned.example', 'Management', 'TL1 gateway', 1, 1, 1),
    (2, '10.10.2.21', '161', 'l5miauflwsdxprg02xxl-b.ned.example', 'Backup', '', 1, 2, 2),
    (3, '10.20.1.44', '3083', 'nycmny83k33197001.ned.example', 'Management', '', 2, 1, 1);
