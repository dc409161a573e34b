-- Stand-in for the ICQ, AIM, MSN and Yahoo transports (one component each): in-band registration, and a small legacy
-- network of the accounts registered here, with the transports' own roster, subscribe and subscribed iqs.
local st = require "util.stanza";
local jid = require "util.jid";
local rm = require "core.rostermanager";
local new_id = require "util.id".short;

local host = module.host;
local NS = "http://www.gateway.example/session";
-- bare JID -> { user = legacy address, pass, contacts = { [contact JID] = { name, group, sub, ask, asked } } }
local regs = module:open_store("transport_users");
-- legacy address -> { pass, jid = bare JID of the user signed in with it }; made at its first registration
local accounts = module:open_store("legacy_accounts");
local online = {}; -- bare JID -> true while signed in to the legacy network
local domain = ({ icq = "icq.com", aim = "aim.com", yahoo = "yahoo.com" })[host:match("^%a+")];

-- legacy address of a user name or of a contact JID's node (user%domain or user_at_domain)
local function address(name)
	name = name:lower():gsub("%%", "@"):gsub("_at_", "@");
	if domain and not name:find("@") then name = name .. "@" .. domain; end
	return name;
end
local function contact_jid(addr) return addr:gsub("@", "%%") .. "@" .. host; end
local function holder(x) -- bare JID of the user who holds the legacy account of contact x
	local node = jid.node(x);
	local acct = node and accounts:get(address(node));
	return acct and acct.jid;
end
local function has(sub, d) return sub == d or sub == "both"; end
local function add(sub, d) return (sub == "none" or sub == d) and d or "both"; end

local function each_resource(to, f)
	if jid.resource(to) then return f(to); end
	local user = prosody.bare_sessions[to];
	for _, s in pairs(user and user.sessions or {}) do f(s.full_jid); end
	return user ~= nil;
end
local function tell(to, text) -- a status text in the gateway's session iq
	each_resource(to, function (full)
		module:send(st.iq({ type = "set", id = new_id(), from = host, to = full })
			:tag("gtalk2voip", { xmlns = NS }):tag("body"):text(text));
	end);
end
local function ask(to, x) -- a subscription request from contact x; false when the user is offline
	return each_resource(to, function (full)
		module:send(st.iq({ type = "set", id = new_id(), from = host, to = full })
			:tag("query", { xmlns = "jabber:iq:subscribe:gtalk2voip-transport" }):tag("item", { jid = x }));
	end);
end
local function presence(from, to, type) module:send(st.presence({ from = from, to = to, type = type })); end
local function state(x) local h = holder(x); return not (h and online[h]) and "unavailable" or nil; end

-- puts contact c of a user on the user's roster, or takes it off (c nil, or neither subscribed nor asked)
local function mirror(bare, x, c)
	local node, server = jid.split(bare);
	local roster = rm.load_roster(node, server);
	roster[x] = c and (c.sub ~= "none" or c.ask) and { subscription = c.sub, ask = c.ask and "subscribe" or nil,
		name = c.name, groups = (c.group or "") ~= "" and { [c.group] = true } or {} } or nil;
	rm.save_roster(node, server, roster, x);
	rm.roster_push(node, server, x);
end

-- the user's legacy account goes on or off line: its watchers see it, and the user sees its contacts and requests
local function broadcast(bare, rec, type)
	local me = contact_jid(rec.user);
	for x, c in pairs(rec.contacts) do
		local h = holder(x);
		if has(c.sub, "from") and h and online[h] then presence(me, h, type); end
		if not type then
			if has(c.sub, "to") then presence(x, bare, state(x)); end
			if c.asked and ask(bare, x) then c.asked = nil; regs:set(bare, rec); end
		end
	end
end
local function logout(bare, rec)
	if online[bare] and rec then online[bare] = nil; broadcast(bare, rec, "unavailable"); end
end
local function login(bare, full)
	local rec = regs:get(bare);
	if not rec then return tell(full, "ErrorNotRegistered: register with " .. host .. " first"); end
	local acct = accounts:get(rec.user);
	if not acct or acct.pass ~= rec.pass then
		logout(bare, rec);
		presence(host, bare, "unavailable");
		return tell(full, "ConnectionFailed Wrong login or password for " .. rec.user);
	end
	online[bare] = true;
	presence(host, bare);
	broadcast(bare, rec);
end
local function drop(bare, rec) -- the registration ends: the transport goes off line, its contacts leave the roster
	logout(bare, rec);
	presence(host, bare, "unavailable");
	for x in pairs(rec.contacts) do mirror(bare, x, nil); end
	regs:set(bare, nil);
end

module:hook("presence/host", function (event)
	local t, full = event.stanza.attr.type, event.stanza.attr.from;
	local bare = jid.bare(full);
	if t == nil or t == "probe" and not online[bare] then login(bare, full);
	elseif t == "probe" then presence(host, full);
	elseif t == "unavailable" then logout(bare, regs:get(bare));
	elseif t == "subscribe" then presence(host, bare, "subscribed"); if online[bare] then presence(host, bare); end
	elseif t == "unsubscribe" then presence(host, bare, "unsubscribed");
	end
	return true;
end);

module:hook("presence/bare", function (event) -- probes of a contact's presence
	local stanza = event.stanza;
	local x, bare = stanza.attr.to, jid.bare(stanza.attr.from);
	local rec = regs:get(bare);
	local c = rec and rec.contacts[x];
	if stanza.attr.type == "probe" and c and has(c.sub, "to") then presence(x, bare, state(x)); end
	return true;
end);

module:hook("message/bare", function (event) -- chat with a contact goes to the user holding its legacy account
	local stanza = event.stanza;
	local bare = jid.bare(stanza.attr.from);
	local rec, h = regs:get(bare), holder(stanza.attr.to);
	if stanza.attr.type == "error" then return true; end
	if not (rec and online[bare] and h and online[h]) then
		module:send(st.error_reply(stanza, "cancel", "recipient-unavailable"));
		return true;
	end
	local m = st.clone(stanza);
	m.attr.from, m.attr.to = contact_jid(rec.user), h;
	module:send(m);
	return true;
end);

module:hook("iq/host", function (event)
	local stanza = event.stanza;
	local query = stanza.tags[1];
	if stanza.attr.type == "result" or stanza.attr.type == "error" then return true; end
	local xmlns, bare = query and query.attr.xmlns, jid.bare(stanza.attr.from);
	local rec = regs:get(bare);
	if xmlns == "http://jabber.org/protocol/disco#info" and stanza.attr.type == "get" then
		module:send(st.reply(stanza):query(xmlns):tag("identity", { category = "gateway", type = host:match("^%a+"),
			name = host }):up():tag("feature", { var = "jabber:iq:register" }));
	elseif xmlns == "http://jabber.org/protocol/disco#items" and stanza.attr.type == "get" then
		module:send(st.reply(stanza):query(xmlns));
	elseif xmlns == "jabber:iq:register" and stanza.attr.type == "get" then
		local reply = st.reply(stanza):query(xmlns):text_tag("instructions", "Enter your legacy account's name and password.");
		if rec then reply:tag("registered"):up(); end
		module:send(reply:text_tag("username", rec and rec.user or ""):text_tag("password", ""));
	elseif xmlns == "jabber:iq:register" and query:get_child("remove") then
		if rec then drop(bare, rec); end
		module:send(st.reply(stanza));
	elseif xmlns == "jabber:iq:register" then
		local user, pass = query:get_child_text("username") or "", query:get_child_text("password") or "";
		if user == "" or pass == "" then
			module:send(st.error_reply(stanza, "modify", "not-acceptable", "A user name and a password are needed"));
			return true;
		end
		local addr = address(user);
		local acct = accounts:get(addr) or { pass = pass };
		if acct.pass == pass then acct.jid = bare; accounts:set(addr, acct); end
		if rec and rec.user ~= addr then drop(bare, rec); rec = nil; end
		rec = rec or { contacts = {} };
		rec.user, rec.pass = addr, pass;
		regs:set(bare, rec);
		module:send(st.reply(stanza));
		-- the transport asks to be on the user's roster
		local item = rm.load_roster(jid.split(bare))[host];
		if not (item and item.subscription == "both") then presence(host, bare, "subscribe"); end
	elseif xmlns and xmlns:match("^jabber:iq:.*:gtalk2voip%-transport$") and not rec then
		tell(stanza.attr.from, "ErrorNotRegistered: register with " .. host .. " first");
		module:send(st.error_reply(stanza, "auth", "registration-required"));
	elseif xmlns and xmlns:match("^jabber:iq:.*:gtalk2voip%-transport$") then
		local item = query:get_child("item");
		local x = item and jid.bare(item.attr.jid);
		if not x or jid.host(x) ~= host then
			module:send(st.error_reply(stanza, "modify", "bad-request"));
			return true;
		end
		local c, me, h = rec.contacts[x] or { sub = "none" }, contact_jid(rec.user), holder(x);
		local hrec = h and h ~= bare and regs:get(h);
		local hc = hrec and hrec.contacts[me];
		rec.contacts[x] = c;
		if xmlns == "jabber:iq:subscribe:gtalk2voip-transport" then -- the user asks to see x
			if hc and has(hc.sub, "from") then c.sub = add(c.sub, "to");
			elseif not has(c.sub, "to") then
				c.ask = true;
				if hrec then
					hc = hc or { sub = "none" };
					hrec.contacts[me], hc.asked = hc, not (online[h] and ask(h, me)) or nil;
				end
			end
		elseif xmlns == "jabber:iq:subscribed:gtalk2voip-transport" then -- the user lets x see it
			c.sub, c.asked = add(c.sub, "from"), nil;
			if hc and hc.ask then
				hc.sub, hc.ask = add(hc.sub, "to"), nil;
				if online[bare] then presence(me, h); end
			end
		elseif item.attr.subscription == "remove" then
			rec.contacts[x], c = nil, nil;
			if hc then hc.sub, hc.ask = "none", nil; end
		else
			c.name, c.group = item.attr.name, item:get_child_text("group");
		end
		regs:set(bare, rec);
		mirror(bare, x, c);
		if hc then regs:set(h, hrec); mirror(h, me, hc); end
		if c and has(c.sub, "to") then presence(x, bare, state(x)); end
		module:send(st.reply(stanza));
	else
		module:send(st.error_reply(stanza, "cancel", "service-unavailable"));
	end
	return true;
end);
