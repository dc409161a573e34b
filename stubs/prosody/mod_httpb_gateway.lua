-- Stand-in for the client's own HTTP binding gateway, http://gateway.example:80/httpb: a BOSH connection manager in
-- its dialect (features under the xn0: prefix, no xmpp:restart: the gateway restarts the stream itself after SASL
-- success). Each session is relayed over TCP to this prosody (127.0.0.1, the port of route='xmpp:HOST:PORT').
module:set_global();
module:depends("http");

local server = require "net.server";
local parse_xml = require "util.xml".parse;
local new_stream = require "util.xmppstream".new;

local xmlns_bosh, xmlns_streams = "http://jabber.org/protocol/httpbind", "http://etherx.jabber.org/streams";
local sessions, by_conn = {}, {};

local function respond(response, attrs, payload)
	response.headers.content_type = "text/xml; charset=utf-8";
	response:send("<body xmlns='"..xmlns_bosh.."'"..(attrs or "")..">"..(payload or "").."</body>");
end

-- Answers the oldest held requests: with what the server sent, or empty while more than one (hold='1') waits.
local function flush(s)
	while s.held[1] and (s.queue[1] or s.held[2] or s.closed) do
		respond(table.remove(s.held, 1), s.closed and " type='terminate' condition='remote-connection-failed'",
			table.concat(s.queue));
		s.queue = {};
	end
end

local function header(s)
	return "<stream:stream to='"..s.to.."' version='1.0' xmlns='jabber:client' xmlns:stream='"..xmlns_streams.."'>";
end

local callbacks = { stream_ns = xmlns_streams, default_ns = "jabber:client" };
function callbacks.streamopened(s, attr) s.id = s.id or attr.id; s.notopen = nil; end
function callbacks.streamclosed(s) s.conn:close(); end
function callbacks.error(s) s.conn:close(); end
function callbacks.handlestanza(s, stanza)
	if stanza.name == "features" and stanza.attr.xmlns == xmlns_streams then
		-- the first features go into the session creation reply; those after the restart are not passed on
		if s.creating then
			s.sid, stanza.name, stanza.attr.xmlns = s.id, "xn0:features", nil;
			sessions[s.sid] = s;
			module:log("info", "HTTP binding session %s to %s", s.sid, s.to);
			respond(s.creating, " xmlns:xn0='"..xmlns_streams.."' sid='"..s.sid.."' authid='"..s.id.."' wait='"..s.wait
				.."' hold='1' requests='2' inactivity='60'", tostring(stanza));
			s.creating = nil;
		end
		return;
	end
	stanza.attr.xmlns = stanza.attr.xmlns or "jabber:client";
	table.insert(s.queue, tostring(stanza));
	if stanza.name == "success" then
		s.notopen = true;
		s.stream:reset();
		s.conn:write(header(s));
	end
	flush(s);
end

local listener = {};
function listener.onconnect(conn) conn:write(header(by_conn[conn])); end
function listener.onincoming(conn, data) by_conn[conn].stream:feed(data); end
function listener.ondisconnect(conn)
	local s = by_conn[conn];
	by_conn[conn], s.closed = nil, true;
	if s.sid then sessions[s.sid] = nil; end
	if s.creating then table.insert(s.held, s.creating); s.creating = nil; end
	flush(s);
end

-- Drops the inherited xmlns attributes, so the body's children go on the stream as plain jabber:client stanzas.
local function strip(el, ns)
	local own = el.attr.xmlns;
	if own == ns then el.attr.xmlns = nil; end
	for _, child in ipairs(el.tags) do strip(child, own); end
end

local function handle_post(event)
	local body = parse_xml(event.request.body or "");
	if not body or body.name ~= "body" then return 400; end
	local s = sessions[body.attr.sid];
	if not body.attr.sid then
		s = { queue = {}, held = {}, creating = event.response, to = body.attr.to or "",
			wait = math.min(tonumber(body.attr.wait) or 30, 30), notopen = true };
		s.stream = new_stream(s, callbacks);
		s.conn = server.addclient("127.0.0.1", tonumber((body.attr.route or ""):match(":(%d+)$")) or 5222, listener);
		if not s.conn then return 502; end
		by_conn[s.conn] = s;
		return true;
	elseif not s then
		return 404;
	end
	local payload = {};
	for _, child in ipairs(body.tags) do
		strip(child, body.attr.xmlns);
		table.insert(payload, tostring(child));
	end
	s.conn:write(table.concat(payload));
	if body.attr.type == "terminate" then
		s.conn:write("</stream:stream>");
		s.conn:close();
		respond(event.response, " type='terminate'");
		return true;
	end
	-- an empty request waits up to 'wait' seconds for data; one with stanzas is answered at once while a poll is held
	-- (the poll takes the server's answer), else after a short grace for that answer (the client waits for it before
	-- it reads on); a client silent for 60 s more is gone
	local response = event.response;
	if payload[1] and s.held[1] then respond(response); return true; end
	table.insert(s.held, response);
	s.count = (s.count or 0) + 1;
	local count = s.count;
	module:add_timer(payload[1] and 0.2 or s.wait, function()
		for i, held in ipairs(s.held) do
			if held == response then table.remove(s.held, i); respond(held); end
		end
	end);
	module:add_timer(s.wait + 60, function() if s.count == count then s.conn:close(); end end);
	flush(s);
	return true;
end

module:provides("http", { default_path = "/httpb", route = { POST = handle_post } });
