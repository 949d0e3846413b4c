#!/usr/bin/env bash
# Commande de test du service : installe MariaDB s'il manque, le démarre,
# charge sql/svc.sql puis lance les tests Maven.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mysql < sql/svc.sql
mvn -B test
