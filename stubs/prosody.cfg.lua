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
	"roster"; "saslauth"; "tls"; "disco"; "private"; "vcard"; "version"; "uptime"; "time"; "ping";
	"register"; "admin_adhoc"; "posix"; "legacyauth";
	"compress_zlib"; "httpb_gateway";
	"update_page"; -- settings job: the maker's update check page, http://updates.example/update.html
	"invisible"; -- roster job: <presence type='invisible'/> as the client's servers have it
	"legacy_error_codes"; -- errors sent to clients carry legacy codes (XEP-0086), as the client reads them
	"vcard_empty"; -- vcard job: an empty vCard for a user who has none, as the client's servers answer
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
https_ports = { 443 } -- google job: the ClientLogin and captcha pages (mod_google_talk)
https_interfaces = { "127.0.0.1" }

VirtualHost "localhost"
	-- disco job: the ad-hoc commands node among the disco items
	modules_enabled = { "disco_commands" }

VirtualHost "chatservice.example"
	allow_registration = true
	http_host = "www.chatservice.example" -- google job: its https name (TLS SNI) for the ClientLogin.cgi proxy

-- Gizmo Project's server, reached here as the client forces it; it offers no SASL, so clients use jabber:iq:auth.
VirtualHost "chat.gizmoproject.com"
	modules_disabled = { "s2s", "saslauth" }

-- google job: Google Talk's server for gmail.com accounts, reached as talk.google.com: X-GOOGLE-TOKEN sign-in with a
-- token from the ClientLogin stand-in, google:shared-status (stubs/prosody/mod_google_talk.lua).
VirtualHost "gmail.com"
	modules_enabled = { "google_talk" }
	modules_disabled = { "legacyauth" }
	http_host = "www.google.com" -- its https name (TLS SNI) for the ClientLogin and captcha pages
	c2s_direct_tls_host = "talk.google.com" -- and its name for the client's "SSL socket" (port 5223)

-- Group chat rooms: the conference host the room form names.
Component "conference.chatservice.example" "muc"
	-- rooms job: rooms open at once (the client has no instant-room step); errors and admin iqs as the client has them
	muc_room_locking = false
	modules_enabled = { "muc_legacy" }

-- SOCKS5 bytestream proxy the client asks first for file transfer (it listens on port 5000).
Component "proxy65.messenger.example" "proxy65"
	proxy65_acl = { "localhost", "chatservice.example", "chat.gizmoproject.com", "gmail.com" }

-- disco job: the user directory among localhost's components (mod_vjud, opt-in through its ad-hoc command).
Component "search.localhost" "vjud"
	modules_enabled = { "disco_commands", "vjud_form" } -- search results as a data form

-- gateways job: stand-ins for the ICQ, AIM, MSN and Yahoo transports and for the VoIP gateway (rates in stubs/voip-rates.txt).
Component "icq.transport.messenger.example" "im_transport"
Component "aim.transport.messenger.example" "im_transport"
Component "msn.transport.messenger.example" "im_transport"
Component "yahoo.transport.messenger.example" "im_transport"
Component "voipgateway.example" "voip_gateway"
	voip_rates = root .. "/stubs/voip-rates.txt"
