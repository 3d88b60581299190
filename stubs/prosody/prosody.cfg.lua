-- Stands in for the product's own XMPP server (an Openfire-like server with custom plugins, not to be had):
-- Debian's prosody 0.12, loopback only, plain SASL without TLS, in-band registration, offline messages,
-- vcard-temp, MUC, plus mod_sxt.lua (beside this file) for the custom IQs and mod_sxt_muc.lua on the MUC component
-- (a member quitting a room gives up its membership). stubs/start-servers copies this
-- file into its run directory and replaces @RUN_DIR@, @MODULE_DIR@, @DOMAIN@, @C2S_PORT@, @SERVER_ID@, @MAX_USERS@,
-- @DOMAIN2@, @SERVER_ID2@, @XMPP_HTTP_PORT@ and @ADMIN@ (the user name of the server's administrator, as the product's
-- server is installed with one). It serves two product servers on one port: @DOMAIN@ (@SERVER_ID@) and a second one,
-- @DOMAIN2@ (@SERVER_ID2@), each with its own accounts, for a device that holds accounts of several servers.

run_as_root = true -- CI runs as root; prosody refuses root without this
data_path = "@RUN_DIR@/prosody-data"
plugin_paths = { "@MODULE_DIR@" }
log = { info = "@RUN_DIR@/prosody.log" }

interfaces = { "127.0.0.1", "::1" }
local_interfaces = { "127.0.0.1", "::1" }
c2s_ports = { @C2S_PORT@ }
c2s_direct_tls_ports = { }
s2s_ports = { }
component_ports = { }
http_ports = { @XMPP_HTTP_PORT@ } -- mod_sxt's /sxt/reset, for the HTTP stand-in's mall (loopback only)
http_interfaces = { "127.0.0.1", "::1" }
https_ports = { }

admins = { "@ADMIN@@@DOMAIN@" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
registration_throttle_max = 0
storage = "internal"

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "time"; "version";
	"register"; "offline"; "vcard"; "blocklist"; "private"; "posix";
	"sxt"; -- stubs/prosody/mod_sxt.lua
}
modules_disabled = { "s2s"; "tls"; "c2s_direct_tls" }

-- read by mod_sxt
sxt_server_id = "@SERVER_ID@"
sxt_max_users = @MAX_USERS@
sxt_plugin_version = "1.0"
sxt_regcode_dir = "@RUN_DIR@/http/regcodes" -- the codes the HTTP stand-in issued (action=getRegCode)

VirtualHost "@DOMAIN@"

Component "conference.@DOMAIN@" "muc"
	modules_enabled = { "sxt_muc" } -- stubs/prosody/mod_sxt_muc.lua
	restrict_room_creation = false
	muc_room_default_persistent = true
	muc_room_default_members_only = false

VirtualHost "@DOMAIN2@"
	sxt_server_id = "@SERVER_ID2@"

Component "conference.@DOMAIN2@" "muc"
	modules_enabled = { "sxt_muc" }
	restrict_room_creation = false
	muc_room_default_persistent = true
	muc_room_default_members_only = false
