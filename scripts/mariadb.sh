#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it where it is not running,
# and (re)creates the database narravision_repository, its user and its schema with the seed.
set -euo pipefail
cd "$(dirname "$0")/.."

DATABASE=narravision_repository
# The user and password that Settings puts in the context for this database.
DB_USER=admin
DB_PASSWORD=PASSWORD_PLACEHOLDER

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin ping >/dev/null
fi

{
  echo "DROP DATABASE IF EXISTS $DATABASE;"
  echo "CREATE DATABASE $DATABASE CHARACTER SET utf8mb4;"
  for host in localhost 127.0.0.1 ::1; do
    echo "CREATE USER IF NOT EXISTS '$DB_USER'@'$host';"
    echo "ALTER USER '$DB_USER'@'$host' IDENTIFIED BY '$DB_PASSWORD';"
    echo "GRANT ALL PRIVILEGES ON $DATABASE.* TO '$DB_USER'@'$host';"
  done
  echo "USE $DATABASE;"
  cat src/main/resources/schema.sql src/main/resources/seed.sql
} | mariadb -uroot

echo "MariaDB: database $DATABASE created and seeded"
