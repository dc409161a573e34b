-- Stand-in for XEP-0138 stream compression, which prosody lacks: offers zlib on unencrypted c2s streams and,
-- on <compress/>, runs the session's bytes through Debian's lua-zlib (sync-flushed) and restarts the stream.
local zlib = require "zlib";
local st = require "util.stanza";
local add_filter = require "util.filters".add_filter;
local xmlns_compress = "http://jabber.org/protocol/compress";

module:hook("stream-features", function(event)
	if not event.origin.compressed and not event.origin.secure then
		event.features:tag("compression", { xmlns = "http://jabber.org/features/compress" })
			:text_tag("method", "zlib"):up();
	end
end);

module:hook("stanza/"..xmlns_compress..":compress", function(event)
	local session = event.origin;
	if session.compressed or event.stanza:get_child_text("method") ~= "zlib" then
		session.send(st.stanza("failure", { xmlns = xmlns_compress })
			:tag(session.compressed and "setup-failed" or "unsupported-method"));
		return true;
	end
	session.send(st.stanza("compressed", { xmlns = xmlns_compress }));
	session.compressed = true;
	local deflate, inflate = zlib.deflate(), zlib.inflate();
	add_filter(session, "bytes/out", function (data) return (deflate(data, "sync")); end);
	add_filter(session, "bytes/in", function (data) return (inflate(data)); end);
	session:reset_stream();
	return true;
end);
