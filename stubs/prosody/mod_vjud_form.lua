-- Stand-in for a directory answering searches as the client reads them: mod_vjud's legacy results
-- (<item jid=…><first/>…</item>) go back as a jabber:x:data result form with <reported> and <item> rows (XEP-0055).
local st = require "util.stanza";
local fields = { "jid", "first", "last", "nick", "email" };

module:hook("iq/host/jabber:iq:search:query", function (event)
	local stanza, origin = event.stanza, event.origin;
	if stanza.attr.type ~= "set" or event.as_form then return; end
	-- Debian's mod_vjud splits a short e-mail field as a JID and dies without a reply: a search by the other fields
	-- gets an e-mail that no vCard holds instead (a search with every field short is still refused there).
	local query, named = stanza.tags[1], false;
	for _, name in ipairs({ "first", "last", "nick" }) do named = named or #(query:get_child_text(name) or "") >= 2; end
	if named and #(query:get_child_text("email") or "") < 2 then
		query:maptags(function (tag) if tag.name ~= "email" then return tag; end end):text_tag("email", "@@");
	end
	local proxy = setmetatable({ send = function (reply)
		local query = reply.attr.type == "result" and reply:get_child("query", "jabber:iq:search");
		if query then
			local form = st.stanza("x", { xmlns = "jabber:x:data", type = "result" }):tag("reported");
			for _, name in ipairs(fields) do form:tag("field", { var = name }):up(); end
			form:up();
			for item in query:childtags("item") do
				form:tag("item");
				for _, name in ipairs(fields) do
					local value = name == "jid" and item.attr.jid or item:get_child_text(name) or "";
					form:tag("field", { var = name }):text_tag("value", value):up();
				end
				form:up();
			end
			reply = st.reply(stanza):query("jabber:iq:search"):add_child(form);
		end
		return origin.send(reply);
	end }, { __index = origin });
	return module:fire_event("iq/host/jabber:iq:search:query", { origin = proxy, stanza = stanza, as_form = true });
end, 10);
