#!/usr/bin/env bash
# Certificates for the portal stand-in (stubs/portal/PortalServer.java).
# Called by Maven (exec-maven-plugin, generate-test-resources). Writes target/tls/:
#   server.p12     self-signed key + cert for coursehub.example (PortalServer's key store, -Dportal.keystore)
#   truststore.p12 that cert alone (-Djavax.net.ssl.trustStore for the JVM running the tests)
#   hosts          coursehub.example -> 127.0.0.1 (-Djdk.net.hosts.file)
set -euo pipefail
D=target/tls; PW=changeit; KT="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}/bin/keytool"
[ -x "$KT" ] || KT=keytool
mkdir -p $D
if [ ! -f $D/truststore.p12 ]; then
  rm -f $D/server.p12 $D/server.cer
  "$KT" -genkeypair -alias coursehub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=coursehub.example -ext SAN=dns:coursehub.example \
    -storetype PKCS12 -keystore $D/server.p12 -storepass $PW -keypass $PW
  "$KT" -exportcert -alias coursehub -keystore $D/server.p12 -storepass $PW -file $D/server.cer
  "$KT" -importcert -noprompt -alias coursehub -file $D/server.cer \
    -storetype PKCS12 -keystore $D/truststore.p12 -storepass $PW
fi
printf '127.0.0.1 coursehub.example\n127.0.0.1 localhost\n' > $D/hosts
