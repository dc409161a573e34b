-- Stand-in for the client's servers, which answer an empty vCard for a user who has none yet (prosody's mod_vcard
-- answers item-not-found), so the program's own vCard opens as an empty form to fill in.
local st = require "util.stanza";
local jid_node = require "util.jid".node;
local vcards = module:open_store("vcard");

module:hook("iq/bare/vcard-temp:vCard", function (event)
	local stanza = event.stanza;
	if stanza.attr.type == "get" and not vcards:get(jid_node(stanza.attr.to) or event.origin.username) then
		event.origin.send(st.reply(stanza):tag("vCard", { xmlns = "vcard-temp" }));
		return true;
	end
end, 1);
