#!/bin/bash
# Builds the MIDlet suite (jar and jad), starts the local XMPP server if it isn't running, and opens the suite in
# MicroEmulator (under Xvfb when there is no display), with the hosts file and trust store of stubs/.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
bash stubs/server.sh
jar=target/bridano-1.0.jar
cat > target/bridano.jad <<JAD
MIDlet-Name: bridano
MIDlet-Version: 1.0
MIDlet-Vendor: bridano
MIDlet-Jar-URL: bridano-1.0.jar
MIDlet-Jar-Size: $(stat -c %s $jar)
MIDlet-1: bridano, /talko.png, bridano.Main
MicroEdition-Profile: MIDP-2.0
MicroEdition-Configuration: CLDC-1.1
JAD
if [ -z "$DISPLAY" ]; then
  export DISPLAY=:99
  pgrep -f "Xvfb :99" >/dev/null || { Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 & sleep 1; }
fi
m2=${M2_REPO:-$HOME/.m2/repository}/org/microemu
exec java -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/prosody/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$m2/microemulator/2.0.4/microemulator-2.0.4.jar:$m2/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:$jar" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem "$@" bridano.Main
