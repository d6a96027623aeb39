-- XMPP server of the local stand-in for the app's chat service (Debian's prosody 0.12).
-- start.sh copies this file into the run folder and fills in the @...@ values.

run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
plugin_paths = { "@MODULES@" }
log = { info = "@DIR@/prosody.log"; error = "@DIR@/prosody.err"; }

interfaces = { "127.0.0.1" }
c2s_ports = { @C2S_PORT@ }
component_ports = { @COMPONENT_PORT@ }
component_interfaces = { "127.0.0.1" }

-- offline: a message to a user with no available session (also one signed in whose first presence
-- has not arrived yet) is kept and delivered with that presence, instead of being bounced.
modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "smacks"; "posix"; "chat_copy"; "offline";
}
modules_disabled = { "s2s"; "s2s_auth_certs"; }

-- The client connects without TLS and treats only "SASLError using PLAIN: not-authorized" as a
-- wrong password, so PLAIN is the one mechanism offered.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
disable_sasl_mechanisms = { "DIGEST-MD5"; "SCRAM-SHA-1"; "SCRAM-SHA-1-PLUS"; "SCRAM-SHA-256"; "SCRAM-SHA-256-PLUS"; }

-- Accounts are files in data_path that the API server writes (password = the access token it issued).
authentication = "internal_plain"
storage = "internal"

-- Copies of the one-to-one messages go to the API server, which keeps the history and the offline pulls.
chat_copy_to = "archive@muc.@DOMAIN@"

VirtualHost "@DOMAIN@"

-- Group messages: the API server (XEP-0114) relays them to the members of each group. It also sends
-- the notices of friend, group, post, red-packet and game events in the name of the acting user.
Component "muc.@DOMAIN@"
	component_secret = "@SECRET@"
	validate_from_addresses = false
