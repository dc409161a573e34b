-- Feeds the user directory (mod_vjud): mod_vcard_legacy keeps vCards in PEP only, so each vCard a user sets
-- through vcard-temp is also kept in the "vcard" store that mod_vjud searches.
local st = require "util.stanza";
local vcards = module:open_store("vcard");
module:hook("iq-set/self/vcard-temp:vCard", function (event)
	vcards:set(event.origin.username, st.preserialize(event.stanza.tags[1]));
end, 1);
