-- Sends a copy of every one-to-one chat message a local client sends to the address in
-- "chat_copy_to" (the API server's component), wrapped in <forwarded/> (XEP-0297).
local st = require "util.stanza";
local jid_host = require "util.jid".host;

local copy_to = module:get_option_string("chat_copy_to");

local function copy(event)
	local stanza = event.stanza;
	if not copy_to or stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
	if jid_host(stanza.attr.to) ~= module.host then return; end
	local wrapper = st.message({ from = module.host, to = copy_to, type = "normal" })
		:tag("forwarded", { xmlns = "urn:xmpp:forward:0" })
		:add_child(st.clone(stanza));
	module:send(wrapper);
end

module:hook("pre-message/bare", copy, 10);
module:hook("pre-message/full", copy, 10);
