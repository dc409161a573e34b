-- Stand-in for the older servers the client was made for: every error stanza sent to a client carries the legacy
-- code attribute (XEP-0086) beside its condition, since the client picks its error texts by that code.
module:set_global();
local filters = require "util.filters";
local codes = { ["bad-request"] = "400", conflict = "409", ["feature-not-implemented"] = "501", forbidden = "403",
	gone = "302", ["internal-server-error"] = "500", ["item-not-found"] = "404", ["jid-malformed"] = "400",
	["not-acceptable"] = "406", ["not-allowed"] = "405", ["not-authorized"] = "401", ["payment-required"] = "402",
	["recipient-unavailable"] = "404", redirect = "302", ["registration-required"] = "407",
	["remote-server-not-found"] = "404", ["remote-server-timeout"] = "504", ["resource-constraint"] = "500",
	["service-unavailable"] = "503", ["subscription-required"] = "407", ["undefined-condition"] = "500",
	["unexpected-request"] = "400" };

local function legacy(stanza)
	local err = stanza.attr and stanza.attr.type == "error" and stanza:get_child("error");
	local condition = err and not err.attr.code and err.tags[1];
	if condition and codes[condition.name] then err.attr.code = codes[condition.name]; end
	return stanza;
end

local function add(session) filters.add_filter(session, "stanzas/out", legacy); end
filters.add_filter_hook(add);
function module.unload() filters.remove_filter_hook(add); end
