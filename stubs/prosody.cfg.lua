-- Local XMPP server for running and testing bridano: Debian's prosody, started by stubs/server.sh
-- (which sets BRIDANO_ROOT to the project folder). Plain Jabber accounts live on localhost; chatservice.example is the
-- domain the client forces for its own service, with in-band registration.
local root = ENV_BRIDANO_ROOT
local run = root .. "/target/prosody"

daemonize = true
run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { info = run .. "/prosody.log" }
plugin_paths = { root .. "/stubs/prosody", "/usr/lib/prosody/modules" }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "private"; "vcard_legacy"; "version"; "uptime"; "time"; "ping";
	"register"; "admin_adhoc"; "posix"; "legacyauth";
	"compress_zlib"; "httpb_gateway";
}
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

c2s_ports = { 5222 }
c2s_direct_tls_ports = { 5223 }
certificates = root .. "/stubs"
ssl = { certificate = root .. "/stubs/localhost.crt", key = root .. "/stubs/localhost.key" }

-- Login job: stand-ins for zlib stream compression and the HTTP binding gateway (http://gateway.example:80/httpb);
-- port 80 can serve other stand-in pages too.
http_ports = { 80 }
http_interfaces = { "127.0.0.1" }
https_ports = { }

VirtualHost "localhost"

VirtualHost "chatservice.example"
	allow_registration = true

-- Gizmo Project's server, reached here as the client forces it; it offers no SASL, so clients use jabber:iq:auth.
VirtualHost "chat.gizmoproject.com"
	modules_disabled = { "s2s", "saslauth" }

-- Group chat rooms: the conference host the room form names.
Component "conference.chatservice.example" "muc"

-- SOCKS5 bytestream proxy the client asks first for file transfer (it listens on port 5000).
Component "proxy65.messenger.example" "proxy65"
	proxy65_acl = { "localhost", "chatservice.example" }
