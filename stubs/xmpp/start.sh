#!/usr/bin/env bash
# Starts the XMPP server that stands in for the app's chat server (Debian's prosody, configured by
# ./prosody.cfg.lua) on 127.0.0.1:5222 and prints its data dir, which stop.sh takes.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody prosody-modules)" >&2; exit 1; }
export XMPP_DATA="${XMPP_DATA:-$(mktemp -d /tmp/xmppdata.XXXXXX)}"
mkdir -p "$XMPP_DATA"                       # must exist (pidfile and storage go there)
prosody -F --config "$HERE/prosody.cfg.lua" >"$XMPP_DATA/prosody.log" 2>&1 &
echo $! >"$XMPP_DATA/server.pid"
for i in $(seq 1 100); do                   # wait up to 10 s for the port
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "$XMPP_DATA"; exit 0; fi
  kill -0 "$(cat "$XMPP_DATA/server.pid")" 2>/dev/null || break
  sleep 0.1
done
echo "prosody did not start:" >&2; cat "$XMPP_DATA/prosody.log" >&2; exit 1
