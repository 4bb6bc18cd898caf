#!/bin/sh
# Makes the TLS files of the stand-in WDSF API server (stubs/WdsfApiStandIn.java) under a folder:
#   wdsf.p12       PKCS12 keystore with its key and self-signed certificate (alias wdsf)
#   wdsf.pem       that certificate (for curl --cacert)
#   truststore.p12 PKCS12 truststore holding it (for -Djavax.net.ssl.trustStore)
#   hosts          "127.0.0.1 services.worlddancesport.org" (for -Djdk.net.hosts.file)
# Usage: stubs/make-cert.sh [folder (default target/stub) [store password (default changeit)]]
set -e
dir=${1:-target/stub}
pass=${2:-changeit}
mkdir -p "$dir"
rm -f "$dir/wdsf.p12" "$dir/wdsf.pem" "$dir/truststore.p12"
keytool -genkeypair -alias wdsf -keyalg RSA -ext SAN=dns:services.worlddancesport.org,ip:127.0.0.1 \
    -dname CN=services.worlddancesport.org -validity 3650 -storetype PKCS12 \
    -keystore "$dir/wdsf.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias wdsf -keystore "$dir/wdsf.p12" -storepass "$pass" -file "$dir/wdsf.pem"
keytool -importcert -noprompt -alias wdsf -file "$dir/wdsf.pem" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass "$pass"
echo "127.0.0.1 services.worlddancesport.org" > "$dir/hosts"
