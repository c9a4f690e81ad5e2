#!/usr/bin/env bash
# Build step: makes the backend stand-in's TLS key (one certificate naming every host in stubs/backend/hosts)
# and a trust store holding its certificate, under target/backend. Nothing of it is kept in git.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/backend
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
san=$(grep -v '^#' stubs/backend/hosts | tr ' ' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.stand-in \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias backend -file "$out/server.crt" -storetype PKCS12 \
  -keystore "$out/truststore.p12" -storepass changeit
