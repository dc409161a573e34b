-- Stand-in for the older conference service the client was made for: room presence errors echo <x xmlns=muc/>,
-- room errors carry legacy codes (XEP-0086, added by the global mod_legacy_error_codes), and admin iqs may name full
-- JIDs and carry several items.
local filters = require "util.filters";
local jid = require "util.jid";
local st = require "util.stanza";

local function legacy(stanza)
	if stanza.attr.type == "error" and stanza.name == "presence" and jid.host(stanza.attr.from) == module.host
		and not stanza:get_child("x", "http://jabber.org/protocol/muc") then
		stanza:tag("x", { xmlns = "http://jabber.org/protocol/muc" }):up();
	end
	return stanza;
end

local function add(session) filters.add_filter(session, "stanzas/out", legacy); end
filters.add_filter_hook(add);
function module.unload() filters.remove_filter_hook(add); end

-- The room's own handler (priority -2) wants bare JIDs and reads only the first item; the client names the occupant's
-- full JID and saves a list's changes in one iq: each item goes to the room on its own, the first error is the answer.
module:hook("iq-set/bare/http://jabber.org/protocol/muc#admin:query", function (event)
	local stanza, items, failed = event.stanza, {}, nil;
	for item in stanza.tags[1]:childtags("item") do
		if item.attr.jid then item.attr.jid = jid.bare(item.attr.jid); end
		items[#items + 1] = item;
	end
	if #items < 2 then return; end
	local origin = setmetatable({ send = function (reply)
		if reply.attr.type == "error" then failed = failed or reply; end
	end }, { __index = event.origin });
	for _, item in ipairs(items) do
		local one = st.iq({ type = "set", from = stanza.attr.from, to = stanza.attr.to, id = stanza.attr.id })
			:tag("query", { xmlns = "http://jabber.org/protocol/muc#admin" }):add_child(item);
		module:fire_event("iq-set/bare/http://jabber.org/protocol/muc#admin:query", { origin = origin, stanza = one });
	end
	event.origin.send(failed or st.reply(stanza));
	return true;
end, 10);
