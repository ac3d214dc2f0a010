-- Configuration of the real XMPP server (Debian's prosody 0.12 + prosody-modules) that stands in
-- for the app's chat server, which cannot be had here: plain TCP on 127.0.0.1:5222, no TLS,
-- domain "localhost", in-band registration, stream management, ping, privacy lists.
-- start.sh runs it; all state (accounts, rosters, offline messages, privacy lists, pidfile) lives
-- in $XMPP_DATA and is deleted by stop.sh.
run_as_root = true                       -- CI runs as root; mod_posix refuses to start as root otherwise
data_path = ENV_XMPP_DATA or "/tmp/xmpp-data"
pidfile = (ENV_XMPP_DATA or "/tmp/xmpp-data") .. "/prosody.pid"
certificates = ENV_XMPP_DATA or "/tmp/xmpp-data"   -- no TLS; only silences "cannot index certs" at start
log = { { levels = { min = ENV_XMPP_LOGLEVEL or "info" }, to = "console" } }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

c2s_require_encryption = false           -- accept auth + registration on plain TCP
allow_unencrypted_plain_auth = true      -- also offer SASL PLAIN (SCRAM-SHA-1 works without this)
allow_registration = true                -- XEP-0077 in-band registration (127.0.0.1 is never throttled)
authentication = "internal_plain"
storage = "internal"

modules_enabled = {
  "roster"; "saslauth"; "disco"; "register";
  "smacks";          -- XEP-0198 stream management (acks + resumption)
  "ping";            -- XEP-0199
  "privacy_lists";   -- XEP-0016, from Debian package prosody-modules
  -- "offline" is loaded automatically (offline message storage)
}
modules_disabled = { "s2s"; "s2s_auth_certs"; }   -- no federation, no port 5269

VirtualHost "localhost"
