-- Stand-in for the invisible presence of the client's servers: after <presence type='invisible'/> a session still
-- gets its contacts' presence and messages, but they see it go offline until it sends a normal presence again.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local function watcher(origin, x) -- x sees origin's presence
	local item = origin.roster and origin.roster[x];
	return item and (item.subscription == "both" or item.subscription == "from");
end

module:hook("presence/bare", function (event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.to then return; end
	if stanza.attr.type == "invisible" then
		if origin.presence and not origin.invisible then
			for x in pairs(origin.roster or {}) do
				if x and watcher(origin, x) then
					module:send(st.presence({ from = origin.full_jid, to = x, type = "unavailable" }));
				end
			end
		end
		origin.invisible = true;
		stanza.attr.type = nil; -- the session stays available for what it receives
	elseif not stanza.attr.type then
		origin.invisible = nil;
	end
end, 10);

-- an invisible session's available presence (broadcast, probe answers) goes to no watcher
local function hide(event)
	local stanza = event.stanza;
	if event.origin.invisible and stanza.name == "presence" and not stanza.attr.type then
		return watcher(event.origin, jid_bare(stanza.attr.to)) or nil;
	end
end
module:hook("pre-presence/bare", hide, 10);
module:hook("pre-presence/full", hide, 10);
