-- Stand-in for the maker's update page, http://updates.example/update.html: a client POSTs username=…&version=…;
-- a version other than the release offered here gets need_update with the release's JAD lines, the same one no_update.
module:set_global();
module:depends("http");
local formdecode = require "util.http".formdecode;

local release = module:get_option_string("update_release", "New-Smiles 2");
local jad = module:get_option_string("update_jad", "MIDlet-Version: 2.0\r\nMIDlet-Jar-Size: 180224\r\n");

module:provides("http", { default_path = "/update.html", route = { POST = function (event)
	local form = formdecode(event.request.body or "") or {};
	module:log("info", "Update check by %s with version %s", tostring(form.username), tostring(form.version));
	event.response.headers.content_type = "text/html; charset=utf-8";
	if form.version == release then return "no_update"; end
	return "need_update\n<pre id=jad>"..jad.."</pre>\n<pre id=version>"..release.."</pre>\n";
end } });
