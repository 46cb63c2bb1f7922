-- Prosody config for the chat stand-in. stubs/servers copies it into the run folder and
-- fills in @RUN@ (the run folder) and @IP@ (the bind address).
run_as_root = true
pidfile = "@RUN@/prosody/prosody.pid"
data_path = "@RUN@/prosody/data"
log = { info = "@RUN@/prosody/prosody.log"; error = "@RUN@/prosody/prosody.err" }

modules_enabled = { "roster"; "saslauth"; "legacyauth"; "register"; "disco"; "ping"; "limits"; "posix" }
modules_disabled = { "s2s" }

interfaces = { "@IP@" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
c2s_stanza_size_limit = 1048576
c2s_unauthed_stanza_size_limit = 1048576
limits = { c2s = { rate = "512kb/s"; burst = "2s" } }

VirtualHost "photo.example"
