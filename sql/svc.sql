-- Base du service web SVC : tables lues par le service et procedures des CRL.
-- Chargement, en root : mysql < sql/svc.sql (rechargeable, les donnees restent)

CREATE DATABASE IF NOT EXISTS svc;
CREATE USER IF NOT EXISTS 'svc'@'localhost' IDENTIFIED BY 'svc';
GRANT ALL PRIVILEGES ON svc.* TO 'svc'@'localhost';
USE svc;

-- autorites de certification publiees
CREATE TABLE IF NOT EXISTS ca (
  idca INT PRIMARY KEY,
  dn VARCHAR(512) NOT NULL,
  certnum VARCHAR(64),
  begindate DATETIME,
  enddate DATETIME,
  data MEDIUMBLOB,
  iscrlpublisher CHAR(1) NOT NULL DEFAULT 'N',
  hascrlpublisher INT NULL
);

-- ac des domaines de confiance
CREATE TABLE IF NOT EXISTS catrustdom (
  idtrustdom VARCHAR(64) NOT NULL,
  idca INT NOT NULL,
  PRIMARY KEY (idtrustdom, idca)
);

-- chemins de validation d'une politique de validation
CREATE TABLE IF NOT EXISTS validpath (
  idvp VARCHAR(128) NOT NULL,
  version INT NOT NULL,
  idobject INT NOT NULL,
  idissuer INT NOT NULL,
  creationdate DATETIME
);

-- couples politique de validation / ac / politique de certification
CREATE TABLE IF NOT EXISTS vpcacp (
  idvp VARCHAR(128) NOT NULL,
  idca INT NOT NULL,
  oidpc VARCHAR(128) NOT NULL,
  isvalid CHAR(1) NOT NULL DEFAULT 'T'
);

-- politiques de certification
CREATE TABLE IF NOT EXISTS pcparam (
  oidpc VARCHAR(128) PRIMARY KEY,
  categorie VARCHAR(64),
  niveau INT,
  service VARCHAR(64),
  type VARCHAR(64)
);

-- politiques de validation
CREATE TABLE IF NOT EXISTS validationpolicy (
  idvp VARCHAR(128) NOT NULL,
  version INT NOT NULL,
  name VARCHAR(128),
  isvalid CHAR(1),
  isactive CHAR(1),
  vercer CHAR(1),
  valrev CHAR(1),
  vercac CHAR(1),
  sigrep CHAR(1),
  PRIMARY KEY (idvp, version)
);

-- politiques de validation des domaines de confiance
CREATE TABLE IF NOT EXISTS vptrustdom (
  idtrustdom VARCHAR(64) NOT NULL,
  idvp VARCHAR(128) NOT NULL,
  isdefault CHAR(1) NOT NULL DEFAULT 'N',
  PRIMARY KEY (idtrustdom, idvp)
);

-- parametres des politiques de validation
CREATE TABLE IF NOT EXISTS refparam (
  paramid INT PRIMARY KEY,
  paramname VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS polparam (
  idvp VARCHAR(128) NOT NULL,
  version INT NOT NULL,
  paramid INT NOT NULL,
  paramvalue VARCHAR(1024)
);

-- fichiers CRL de l'archive HTTP : <crl.httppath.web.archive>/<idca>/<filename>
CREATE TABLE IF NOT EXISTS crl (
  idca INT NOT NULL,
  thisupdate DATETIME NOT NULL,
  filename VARCHAR(255) NOT NULL
);

-- la ou les CRL les plus recentes d'une ac
CREATE OR REPLACE PROCEDURE getLastestCRLFileFromCA(IN p_idca INT)
  SELECT DATE_FORMAT(thisupdate, '%d/%m/%Y %H:%i:%s'), filename FROM crl
  WHERE idca = p_idca
    AND thisupdate = (SELECT MAX(thisupdate) FROM crl WHERE idca = p_idca);

-- les CRL d'une ac dont le thisupdate est entre deux dates 'dd/MM/yyyy HH:mm:ss'
CREATE OR REPLACE PROCEDURE getListCRLFileFromCA(IN p_idca INT, IN date1 VARCHAR(19), IN date2 VARCHAR(19))
  SELECT DATE_FORMAT(thisupdate, '%d/%m/%Y %H:%i:%s'), filename FROM crl
  WHERE idca = p_idca
    AND thisupdate BETWEEN STR_TO_DATE(date1, '%d/%m/%Y %H:%i:%s')
                       AND STR_TO_DATE(date2, '%d/%m/%Y %H:%i:%s')
  ORDER BY thisupdate;
