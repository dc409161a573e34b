-- Stand-in for the VoIP gateway service@voipgateway.example: answers the text commands of its session iq, keeps each
-- user's mobile number, SIP providers and dial plans, prices calls from a rate table, and bills as unpaid (balance 0).
local st = require "util.stanza";
local jid = require "util.jid";
local new_id = require "util.id".medium;

local host = module.host;
local service = "service@" .. host;
local NS = "http://www.gateway.example/session";
-- bare JID -> { phone, last = last id given, sip = { [id] = fields }, plans = { [id] = fields } }
local users = module:open_store("voip_users");
local rates = {}; -- { prefix, provider, price } per line "prefix;provider;price" of the table
for line in io.lines(module:get_option_string("voip_rates")) do
	local prefix, provider, price = line:match("^(%d+);([^;]+);([%d.]+)");
	if prefix then rates[#rates + 1] = { prefix = prefix, provider = provider, price = price }; end
end

local function digits(s) return (s:gsub("%D", "")); end
local function fields(s) local t = {}; for f in (s:gsub(";$", "") .. ";"):gmatch("([^;]*);") do t[#t + 1] = f; end return t; end
local function ids(list, order) -- the ids of a list, sorted by id or by a field
	local t = {};
	for id in pairs(list) do t[#t + 1] = id; end
	table.sort(t, function (a, b)
		local x, y = order and tonumber(list[a][order]) or 0, order and tonumber(list[b][order]) or 0;
		return x < y or x == y and a < b;
	end);
	return t;
end

-- the providers that reach a number, cheapest first: the table's best prefix per provider, and the user's own SIP
-- accounts that an enabled dial plan (priority;pattern;provider;enabled;strip;prefix) sends the number to
local function routes(rec, number)
	local n, best, list = digits(number), {}, {};
	for _, r in ipairs(rates) do
		if n:sub(1, #r.prefix) == r.prefix and (not best[r.provider] or #r.prefix > #best[r.provider].prefix) then
			best[r.provider] = r;
		end
	end
	for p, r in pairs(best) do list[#list + 1] = { p, r.price }; end
	local own = {};
	for _, p in pairs(rec.sip or {}) do own[p[1] .. "@" .. p[2]] = true; end
	for _, id in ipairs(ids(rec.plans, 1)) do
		local plan = rec.plans[id];
		if plan[4] == "1" and n:sub(1, #digits(plan[2])) == digits(plan[2]) and own[plan[3]] and not best[plan[3]] then
			best[plan[3]] = true;
			list[#list + 1] = { plan[3], "0.0000" };
		end
	end
	table.sort(list, function (a, b) return tonumber(a[2]) < tonumber(b[2]); end);
	return list;
end

local function save(rec, list, f, what) -- set_sip_provider / set_dial_plan: the id is the last field, 0 for a new one
	local id = tonumber(table.remove(f)) or 0;
	if not list[id] then rec.last = rec.last + 1; id = rec.last; end
	list[id] = f;
	return what .. "_processed id=" .. id .. ";";
end

local function answer(bare, body)
	module:log("info", "%s: %s", bare, body);
	local rec = users:get(bare) or { phone = "", last = 0, sip = {}, plans = {} };
	local command, arg = body:match("^(%S+)%s*(.-)%s*$");
	command = (command or ""):lower();
	local reply;
	if command == "setmobile" then
		rec.phone = arg;
		reply = "setmobile: your mobile number is " .. (arg ~= "" and arg or "not set");
	elseif command == "balance" then
		reply = "*Your current balance is:* 0.00; *auth cookie is:* " .. new_id();
	elseif command == "cost" then
		reply = "*Call to " .. arg .. "*:";
		for _, r in ipairs(routes(rec, arg)) do reply = reply .. "\nvia *" .. r[1] .. "* costs *" .. r[2] .. ",* USD/min"; end
	elseif command == "callback" then -- callback FROM TO empty [FROM-PROVIDER] [TO-PROVIDER]; a leg to a number needs a route
		local words = {};
		for w in (arg .. " "):gmatch("(.-) ") do words[#words + 1] = w; end
		reply = "Please, buy more credits: your balance is 0.00 USD.";
		for i = 1, 2 do
			local scheme, target = (words[i] or ""):match("^([%w-]+):(.*)$");
			local provider, found = words[i + 3] or "", false;
			for _, r in ipairs(scheme == "phone" and routes(rec, target) or {}) do found = found or provider == "" or r[1] == provider; end
			if not scheme or scheme == "phone" and not found or scheme ~= "phone" and provider ~= "" then
				reply = "No providers found for " .. (words[i] or "") .. (provider ~= "" and " via " .. provider or "");
			end
		end
	elseif command == "hangup" then
		reply = "hangup: no call in progress";
	elseif command == "get_sip_providers" then
		reply = "get_sip_providers_processed";
		for _, id in ipairs(ids(rec.sip)) do -- id;user;host;port;password;register;prefix;enabled;status;detail
			local p = rec.sip[id];
			reply = reply .. "\n" .. id .. ";" .. table.concat(p, ";", 1, 7) .. ";" .. (p[7] == "1" and "enabled" or "disabled")
				.. ";" .. (p[5] == "1" and "not registered" or "no registration");
		end
	elseif command == "set_sip_provider" then
		reply = save(rec, rec.sip, fields(arg), command);
	elseif command == "remove_sip_provider" or command == "remove_dial_plan" then
		local list = command == "remove_sip_provider" and rec.sip or rec.plans;
		reply = list[tonumber(arg)] and command .. "_processed" or command .. " failed: no entry " .. arg;
		list[tonumber(arg) or 0] = nil;
	elseif command == "get_dial_plans" then
		reply = "getdialplans_processed";
		for _, id in ipairs(ids(rec.plans, 1)) do reply = reply .. "\n" .. table.concat(rec.plans[id], ";", 1, 6) .. ";" .. id; end
	elseif command == "set_dial_plan" then
		reply = save(rec, rec.plans, fields(arg), command);
	elseif command == "get_voip_providers" then -- the providers a dial plan of this pattern can use
		reply = "get_voip_providers_processed";
		local p, seen = digits(arg), {};
		for _, r in ipairs(rates) do
			if not seen[r.provider] and (p:sub(1, #r.prefix) == r.prefix or r.prefix:sub(1, #p) == p) then
				seen[r.provider] = true;
				reply = reply .. "\n" .. r.provider .. ";" .. r.price;
			end
		end
		for _, id in ipairs(ids(rec.sip)) do reply = reply .. "\n" .. rec.sip[id][1] .. "@" .. rec.sip[id][2] .. ";SIP"; end
	else
		reply = "Unknown command: " .. body;
	end
	users:set(bare, rec);
	return reply;
end

module:hook("iq/bare", function (event)
	local stanza = event.stanza;
	local session = stanza.attr.to == service and stanza:get_child("gtalk2voip", NS);
	local body = session and session:get_child_text("body");
	if stanza.attr.type == "result" or stanza.attr.type == "error" then return true; end
	if not body then
		module:send(st.error_reply(stanza, "cancel", "service-unavailable"));
		return true;
	end
	module:send(st.reply(stanza):tag("gtalk2voip", { xmlns = NS }):text_tag("body", answer(jid.bare(stanza.attr.from), body)));
	return true;
end);

-- the service and each phone number the user can reach are online contacts
module:hook("presence/bare", function (event)
	local stanza = event.stanza;
	local t, to, bare = stanza.attr.type, stanza.attr.to, jid.bare(stanza.attr.from);
	local rec = users:get(bare) or { plans = {} };
	local up = to == service or jid.node(to):match("^%+?%d+$") and #routes(rec, jid.node(to)) > 0;
	if t == "subscribe" then module:send(st.presence({ from = to, to = bare, type = "subscribed" })); end
	if t == "unsubscribe" then module:send(st.presence({ from = to, to = bare, type = "unsubscribed" })); end
	if t == "subscribe" or t == "probe" then module:send(st.presence({ from = to, to = bare, type = not up and "unavailable" or nil })); end
	return true;
end);

-- the service answers its commands in a chat too; messages to a phone number are text messages, which cost money
module:hook("message/bare", function (event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	if stanza.attr.type == "error" or not body then return true; end
	if stanza.attr.to == service then
		module:send(st.message({ from = service, to = stanza.attr.from, type = "chat" }, answer(jid.bare(stanza.attr.from), body)));
	else
		module:send(st.error_reply(stanza, "auth", "payment-required", "Please, buy more credits to send text messages."));
	end
	return true;
end);
