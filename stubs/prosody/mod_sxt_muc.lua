-- Stands in for the room part of the product's XMPP server plugins (not to be had), loaded on the MUC component
-- (conference.<domain>): a member who quits a room gives up its own membership, so the room is no longer listed
-- for it (the group IQ's <glist>) and it can't join again unless invited. Shape (stubs/PROTOCOL.md):
--   <iq type="set" to="room@conference.localhost"><query xmlns="http://jabber.org/protocol/muc#admin">
--     <item affiliation="none" jid="own bare jid"/></query></iq>    (Smack 3.2.1: MultiUserChat.revokeMembership)
-- from a member of the room -> result; the member's occupant is taken out with status 321, as for any
-- membership revoked. Anything else goes on to prosody's own muc#admin handling (admins and owners).

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local xmlns_muc_admin = "http://jabber.org/protocol/muc#admin";

module:hook("iq-set/bare/" .. xmlns_muc_admin .. ":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local items = {};
	for item in stanza.tags[1]:childtags("item") do items[#items + 1] = item; end
	local item = items[1];
	if #items ~= 1 or item.attr.affiliation ~= "none" or not item.attr.jid then return; end
	local self_jid = jid_bare(stanza.attr.from);
	if jid_bare(item.attr.jid) ~= self_jid then return; end
	local muc = prosody.hosts[module.host].modules.muc;
	local room = muc and muc.get_room_from_jid(jid_bare(stanza.attr.to));
	if not room or room:get_affiliation(self_jid) ~= "member" then return; end
	local ok, err_type, err_condition = room:set_affiliation(true, self_jid, "none", item:get_child_text("reason"));
	if not ok then
		origin.send(st.error_reply(stanza, err_type or "cancel", err_condition or "not-allowed"));
		return true;
	end
	room:save();
	origin.send(st.reply(stanza));
	return true;
end, 10);
