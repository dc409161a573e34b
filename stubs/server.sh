#!/bin/bash
# Starts the local XMPP server (Debian's prosody, configured by stubs/prosody.cfg.lua) unless it is already
# running, and writes the JVM trust store for its certificate to target/prosody/truststore.jks.
# Usage: stubs/server.sh [start|stop]
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
run=$root/target/prosody
export BRIDANO_ROOT=$root
cfg=$root/stubs/prosody.cfg.lua
if [ "$1" = stop ]; then
  [ -f "$run/prosody.pid" ] && kill "$(cat "$run/prosody.pid")" 2>/dev/null || true
  exit 0
fi
command -v prosody >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody lua-zlib prosody-modules; }
mkdir -p "$run/data"
if [ ! -f "$run/truststore.jks" ]; then
  keytool -importcert -noprompt -alias localhost -file "$root/stubs/localhost.crt" \
    -keystore "$run/truststore.jks" -storepass changeit >/dev/null
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  prosody --config "$cfg" -D
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
fi
# Accounts the tests use (one pair a job, so tests don't meet); prosodyctl makes others the same way.
for u in alice bob rosa rudi chad chet rita rolf vera vic dina fred fiona tina val gus sam; do
  prosodyctl --config "$cfg" register "$u" localhost secret >/dev/null 2>&1 || true
done
# the login job's Gizmo Project account
prosodyctl --config "$cfg" register alice chat.gizmoproject.com secret >/dev/null 2>&1 || true
# the google job's Google Talk account, gus@gmail.com
prosodyctl --config "$cfg" register gus gmail.com secret >/dev/null 2>&1 || true
