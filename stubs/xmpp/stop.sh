#!/usr/bin/env bash
# Stops the XMPP server started by start.sh (by its PID only) and deletes its data dir.
# Usage: stop.sh <data dir printed by start.sh>
XMPP_DATA="${1:?usage: stop.sh <data dir printed by start.sh>}"
PID="$(cat "$XMPP_DATA/server.pid" 2>/dev/null)" || exit 0
kill "$PID" 2>/dev/null || true
for i in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
rm -rf "$XMPP_DATA"
