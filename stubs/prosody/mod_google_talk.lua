-- Stand-in for Google Talk: ClientLogin (https://www.google.com/accounts/ClientLogin, and the client's own proxy of it
-- https://www.chatservice.example/ClientLogin.cgi) with its captcha; X-GOOGLE-TOKEN and google:shared-status on its hosts.
module:set_global();
module:depends("http");
local st = require "util.stanza";
local jid = require "util.jid";
local id = require "util.id";
local random = require "util.random";
local sasl = require "util.sasl";
local nodeprep = require "util.encodings".stringprep.nodeprep;
local formdecode = require "util.http".formdecode;
local usermanager = require "core.usermanager";
local zlib = require "zlib";

local google_hosts, tokens, captchas, failures = {}, {}, {}, {}; -- tokens: Auth token -> user@host
local max_failures = module:get_option_number("google_captcha_after", 3); -- bad passwords in a row before a captcha

-- ClientLogin answers in its text form, always with status 200: the emulator's HttpConnection drops an error's body.
local function client_login(event)
	local form = formdecode(event.request.body or "") or {};
	local node, host = jid.prepped_split(form.Email or "");
	local email = node and node.."@"..host or "";
	local captcha = captchas[form.logintoken or ""];
	captchas[form.logintoken or ""] = nil;
	event.response.headers.content_type = "text/plain";
	if (failures[email] or 0) >= max_failures and not (captcha and captcha.email == email and captcha.text == form.logincaptcha) then
		local token, digits = id.medium(), random.bytes(5):gsub(".", function (c) return c:byte() % 10; end);
		captchas[token] = { email = email, text = digits };
		return "Error=CaptchaRequired\nCaptchaToken="..token.."\nCaptchaUrl=Captcha?ctoken="..token.."\n";
	end
	if not (google_hosts[host] and node and usermanager.test_password(node, host, form.Passwd or "")) then
		failures[email] = (failures[email] or 0) + 1;
		return "Error=BadAuthentication\n";
	end
	failures[email] = nil;
	local token = id.long();
	tokens[token] = email;
	return "Auth="..token.."\n";
end

-- The captcha picture: its digits drawn 4 times enlarged from a 3x5 font, as a greyscale PNG.
local font = { [0] = "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
	"111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111" };
local function png(text)
	local width, height, rows = #text * 16 + 8, 28, {};
	for y = 0, height - 1 do
		local row = { "\0" };
		for x = 0, width - 1 do
			local n, gx, gy = (x - 4) // 16 + 1, (x - 4) % 16 // 4, (y - 4) // 4;
			local glyph = n >= 1 and n <= #text and font[tonumber(text:sub(n, n))];
			row[#row + 1] = glyph and gx < 3 and gy >= 0 and gy < 5 and glyph:sub(gy * 3 + gx + 1, gy * 3 + gx + 1) == "1" and "\0" or "\255";
		end
		rows[#rows + 1] = table.concat(row);
	end
	local function chunk(kind, data) return string.pack(">I4", #data)..kind..data..string.pack(">I4", zlib.crc32()(kind..data)); end
	return "\137PNG\r\n\26\n"..chunk("IHDR", string.pack(">I4I4BBBBB", width, height, 8, 0, 0, 0, 0))
		..chunk("IDAT", zlib.deflate()(table.concat(rows), "finish"))..chunk("IEND", "");
end

module:provides("http", { default_path = "/", route = {
	["POST /accounts/ClientLogin"] = client_login;
	["POST /ClientLogin.cgi"] = client_login;
	["GET /accounts/Captcha"] = function (event)
		local captcha = captchas[(formdecode(event.request.url.query or "") or {}).ctoken or ""];
		if not captcha then return 404; end
		event.response.headers.content_type = "image/png";
		return png(captcha.text);
	end;
} });

-- X-GOOGLE-TOKEN: "\0user\0token", with a token ClientLogin gave that user.
sasl.registerMechanism("X-GOOGLE-TOKEN", { "google_token" }, function (self, message)
	local user, token = (message or ""):match("^%z([^%z@]+)[^%z]*%z(.+)$");
	user = user and nodeprep(user);
	if not (user and self.profile.google_token(self, user, token)) then return "failure", "not-authorized"; end
	self.username = user;
	return "success";
end);

function module.add_host(module)
	local host = module.host;
	google_hosts[host] = true;
	-- X-GOOGLE-TOKEN, and over TLS also PLAIN with the password from the host's own account store
	local users = prosody.hosts[host].users;
	local get_sasl_handler = users.get_sasl_handler;
	local profile = { google_token = function (_, user, token) return tokens[token] == user.."@"..host; end };
	local tls_profile = { google_token = profile.google_token,
		plain_test = function (_, user, password) return usermanager.test_password(user, host, password), true; end };
	users.get_sasl_handler = function (session) return sasl.new(host, session and session.secure and tls_profile or profile); end;
	function module.unload() google_hosts[host], users.get_sasl_handler = nil, get_sasl_handler; end

	-- google:shared-status: the status, show and status lists an account last set, kept for all its clients
	local store = module:open_store("shared_status");
	local function shared_status(username)
		local saved = store:get(username);
		return saved and st.deserialize(saved) or st.stanza("query", { xmlns = "google:shared-status" }):tag("show"):text("default"):up();
	end
	-- the account's presences carry the shared show and status
	module:hook("pre-presence/bare", function (event)
		local presence = event.stanza;
		if not event.to_self or presence.attr.type then return; end
		local query = shared_status(event.origin.username);
		presence:maptags(function (tag) if tag.name ~= "show" and tag.name ~= "status" and tag.name ~= "delay" then return tag; end end);
		local show = query:get_child_text("show");
		if show == "dnd" or show == "away" then presence:text_tag("show", show); end
		presence:text_tag("status", query:get_child_text("status") or "");
	end, 10);
	module:hook("iq/self/google:shared-status:query", function (event)
		local origin, stanza = event.origin, event.stanza;
		if stanza.attr.type == "get" then
			origin.send(st.reply(stanza):add_child(shared_status(origin.username)));
			return true;
		elseif stanza.attr.type ~= "set" then return; end
		store:set(origin.username, st.preserialize(stanza.tags[1]));
		origin.send(st.reply(stanza));
		for _, session in pairs(prosody.hosts[host].sessions[origin.username].sessions) do
			session.send(st.iq({ type = "set", to = session.full_jid, id = id.short() }):add_child(stanza.tags[1]));
			if session.presence then prosody.core_post_stanza(session, st.clone(session.presence), true); end
		end
		return true;
	end);
end
