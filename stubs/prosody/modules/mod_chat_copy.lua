-- Sends a copy of every one-to-one chat message a local client sends to the address in
-- "chat_copy_to" (the API server's component), wrapped in <forwarded/> (XEP-0297).
-- Before that, a greeting (a body of msgType 11) gets replyStatus 1 while its receiver has not
-- written to its sender, so that the receiver lists it among the greetings.
local st = require "util.stanza";
local json = require "util.json";
local jid_host, jid_node = require "util.jid".host, require "util.jid".node;

local copy_to = module:get_option_string("chat_copy_to");

-- "from to" -> true once from has sent to a message (typing notices and read receipts aside).
local wrote = {};

local function mark_greeting(event)
	local stanza = event.stanza;
	local body = stanza:get_child("body");
	if stanza.attr.type ~= "chat" or not body or jid_host(stanza.attr.to) ~= module.host then return; end
	local m = json.decode(body:get_text());
	if type(m) ~= "table" or m.type == 201 or m.type == 26 then return; end
	local from, to = jid_node(stanza.attr.from), jid_node(stanza.attr.to);
	wrote[from .. " " .. to] = true;
	if m.msgType == 11 and not wrote[to .. " " .. from] then
		m.replyStatus = 1;
		for i = #body, 2, -1 do body[i] = nil; end
		body[1] = json.encode(m);
	end
end

local function copy(event)
	local stanza = event.stanza;
	if not copy_to or stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
	if jid_host(stanza.attr.to) ~= module.host then return; end
	local wrapper = st.message({ from = module.host, to = copy_to, type = "normal" })
		:tag("forwarded", { xmlns = "urn:xmpp:forward:0" })
		:add_child(st.clone(stanza));
	module:send(wrapper);
end

module:hook("pre-message/bare", mark_greeting, 20);
module:hook("pre-message/full", mark_greeting, 20);
module:hook("pre-message/bare", copy, 10);
module:hook("pre-message/full", copy, 10);

-- A notice or relay of the API server (sent through its component) to a user who is away waits
-- there for the app's offline pull: prosody keeps no second copy to hand out at login.
module:hook("message/offline/handle", function(event)
	if event.origin and event.origin.type == "component" then return true; end
end, 10);
