#!/usr/bin/env bash
# Sets up and starts the fiscalization service on this machine.
#   ./fischr.sh db        install and start PostgreSQL, create and load both databases
#   ./fischr.sh keystore  make the signing key store and put its FISC_CONF row into both databases
#   ./fischr.sh start     build the WAR and start it in TomEE embedded on port 8080
# Settings (environment): DB_HOST, DB_PORT, DB_USER, DB_PASSWORD, TAX_URL (the tax service),
# KEYSTORE, KEYSTORE_PASS, OIB.
set -euo pipefail
cd "$(dirname "$0")"
DB_HOST=${DB_HOST:-localhost}
DB_PORT=${DB_PORT:-5432}
DB_USER=${DB_USER:-fischr}
DB_PASSWORD=${DB_PASSWORD:-fischr}
DATABASES="marinamaster cashregister"
export PGPASSWORD=$DB_PASSWORD

as_postgres() { (cd /tmp && runuser -u postgres -- "$@"); }
sql() { psql -q -v ON_ERROR_STOP=1 -h "$DB_HOST" -p "$DB_PORT" -U "$DB_USER" -d "$@"; }

db() {
	[ -n "$(pg_lsclusters -h 2>/dev/null)" ] || { apt-get update && apt-get install -y postgresql; }
	pg_lsclusters -h | while read -r version cluster _; do pg_ctlcluster "$version" "$cluster" start || true; done
	until as_postgres pg_isready -q; do sleep 1; done
	as_postgres psql -q -v ON_ERROR_STOP=1 -v user="$DB_USER" -v password="$DB_PASSWORD" <<'EOF'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'user', :'password')
WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'user') \gexec
EOF
	for name in $DATABASES; do
		as_postgres dropdb --if-exists "$name"
		as_postgres createdb -O "$DB_USER" "$name"
		sql "$name" -f src/main/sql/schema.sql
	done
}

keystore() {
	KEYSTORE=${KEYSTORE:-$PWD/target/fiscal.p12}
	KEYSTORE_PASS=${KEYSTORE_PASS:-changeit}
	mkdir -p "$(dirname "$KEYSTORE")"
	rm -f "$KEYSTORE"
	keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias fiscal -storetype PKCS12 \
		-dname "CN=Fischr, L=Zagreb, O=Fischr HR${OIB:-12345678903}, C=HR" \
		-keystore "$KEYSTORE" -storepass "$KEYSTORE_PASS" -keypass "$KEYSTORE_PASS"
	for name in $DATABASES; do
		sql "$name" -v path="$KEYSTORE" -v pass="$KEYSTORE_PASS" -v url="${TAX_URL:-http://localhost:8089/fiskalizacija}" <<'EOF'
DELETE FROM FISC_CONF WHERE ID_FISC_CONF = 1;
INSERT INTO FISC_CONF (ID_FISC_CONF, ALIAS, STOREPASS, KEYPASS, CERT_PATH, URL_GOVERNMENT)
VALUES (1, 'fiscal', :'pass', :'pass', :'path', :'url');
EOF
	done
}

start() {
	mvn -B -q package -DskipTests
	for artifact in org.apache.tomee:tomee-embedded:8.0.16:jar:uber org.eclipse.persistence:eclipselink:2.7.15 org.postgresql:postgresql:42.7.7; do
		mvn -B -q dependency:copy -Dartifact=$artifact -DoutputDirectory=target/server
	done
	local props=()
	for unit in MarinaMaster CashRegister; do
		local name=${unit,,}
		props+=(--property "${unit}DS=new://Resource?type=DataSource"
			--property "${unit}DS.JdbcDriver=org.postgresql.Driver"
			--property "${unit}DS.JdbcUrl=jdbc:postgresql://$DB_HOST:$DB_PORT/$name"
			--property "${unit}DS.UserName=$DB_USER"
			--property "${unit}DS.Password=$DB_PASSWORD"
			--property "${unit}DS.JtaManaged=true")
	done
	exec java -cp "target/server/*" org.apache.tomee.embedded.Main -d target/tomee --path target/fischr.war --context fischr -p 8080 "${props[@]}"
}

"$@"
