-- Lists the host's ad-hoc commands node among its plain disco#items and answers a command node's items with an
-- empty list (as ejabberd does), so a client that only browses items reaches the commands mod_adhoc offers.
module:depends("adhoc");
module:hook("host-disco-items", function (event)
	event.reply:tag("item", { jid = module.host, node = "http://jabber.org/protocol/commands", name = "Commands" }):up();
end);
module:hook("host-disco-items-node", function (event)
	for _, command in ipairs(module:get_host_items("adhoc-provider")) do
		if command.node == event.node then event.exists = true; end
	end
end);
