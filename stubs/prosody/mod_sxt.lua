-- Stands in for the custom plugins of the product's XMPP server (not to be had): the parts the client sends
-- and expects beyond standard XMPP, answered from this prosody's own state (accounts, rosters, rooms, vCards,
-- blocklists). The shapes are written down in stubs/PROTOCOL.md:
--   <iq type="get"><isAdmin>0</isAdmin></iq>                 -> result <isAdmin>0|1</isAdmin> (no namespace)
--   <iq type="get|set"><group xmlns="com:im:group">…</group></iq> -> result with flat <group> fields
--   <presence><filter xmlns="vcard-temp-filter"><userToken>T</userToken></filter></presence> -> token kept, element stripped
--   <iq type="get|set"><query xmlns="jabber:iq:search"><nick>text</nick></query></iq> -> the accounts that match
--   registration fields <isAdmin>1</isAdmin>, <phone/> and <regcode/> (a code the HTTP stand-in issued, used up
--   here), the account limit (user_count_isfull).
-- Messages carrying <mime_type xmlns="com:im:mime"> are relayed and stored offline unchanged by prosody itself.
-- Like the product's server it keeps idle client streams alive (a whitespace every 20 s), and it words stream
-- errors and SASL failures so that Smack 3.2.1 reads their condition.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local jid_bare = require "util.jid".bare;
local usermanager = require "core.usermanager";
local rostermanager = require "core.rostermanager";
local now = require "util.time".now;
local filters = require "util.filters";

local host = module.host;
local muc_host = "conference." .. host;
local server_id = module:get_option_string("sxt_server_id", host);
local max_users = module:get_option_number("sxt_max_users", 500);
local plugin_version = module:get_option_string("sxt_plugin_version", "1.0");
local regcode_dir = module:get_option_string("sxt_regcode_dir");

local accounts = module:open_store("sxt_account"); -- username -> { admin, phone, controls, needClear, taskName, startDate, endDate, needClearTime, head_changed }
local shared = module:open_store("sxt_server"); -- "owner" -> { username }, "cloud" -> { users = { jid, … } }
local blocklists = module:open_store("blocklist"); -- mod_blocklist's own store, read only here
local vcards = module:open_store("vcard"); -- mod_vcard's own store, read only here

local xmlns_group = "com:im:group";
local xmlns_sasl = "urn:ietf:params:xml:ns:xmpp-sasl";
local xmlns_muc_user = "http://jabber.org/protocol/muc#user";
local clear_period = 24 * 3600 * 1000; -- ms: the account's clearing task (taskName) keeps a day of chats
local keepalive_interval = 20; -- seconds; the client gives up on a stream silent for 30 s (its socket read timeout)

local function millis() return tostring(math.floor(now() * 1000)); end

local function count_users()
	local n = 0;
	for _ in usermanager.users(host) do n = n + 1; end
	return n;
end

local function is_admin(username)
	local account = accounts:get(username);
	if account and account.admin then return true; end
	return usermanager.is_admin(username .. "@" .. host, host) and true or false;
end

local function node_of(value)
	if not value or value == "" then return nil; end
	local node, h = jid_split(value);
	return node or h;
end

local function nickname_of(username)
	local vcard = vcards:get(username);
	if not vcard then return nil; end
	local nick = st.deserialize(vcard):get_child_text("NICKNAME");
	if nick == "" then return nil; end
	return nick;
end

local function muc_module()
	local h = prosody.hosts[muc_host];
	return h and h.modules.muc;
end

-- What Smack 3.2.1 reads differently from what prosody sends, mended on the way out to clients:
-- its SASL failure and stream error parsers take the last child's name as the condition (so <text/> would hide
-- <not-authorized/> or <conflict/>), and its MUCUser keeps only the last <status/>, so the status that tells
-- what happened goes last, after 110 (else MultiUserChat.create fails on 201, and a member never learns it
-- was kicked, 307, banned, 301, or lost its membership, 321/322).
local telling_status = { ["201"] = true, ["301"] = true, ["307"] = true, ["321"] = true, ["322"] = true, ["332"] = true };
local function drop_text(tag) if tag.name == "text" then return nil; end return tag; end
local function to_client(stanza, session)
	if stanza.name == "failure" and stanza.attr.xmlns == xmlns_sasl then
		stanza:maptags(drop_text);
	elseif stanza.name == "presence" then
		local x = stanza:get_child("x", xmlns_muc_user);
		local telling;
		if x then
			x:maptags(function(tag)
				if tag.name == "status" and telling_status[tag.attr.code] then telling = tag; return nil; end
				return tag;
			end);
			if telling then x:add_direct_child(telling); end
		end
	end
	return stanza;
end
local c2s_sessions = setmetatable({}, { __mode = "k" });
local function add_filters(session)
	if session.type and session.type:match("^c2s") then
		filters.add_filter(session, "stanzas/out", to_client);
		c2s_sessions[session] = true;
	end
end
filters.add_filter_hook(add_filters);
function module.unload() filters.remove_filter_hook(add_filters); end
module:hook_global("c2s-closed", function(event) c2s_sessions[event.session] = nil; end);

-- prosody writes a stream error as text, past the stanza filter: drop its <text/> before it is built.
module:hook("pre-session-close", function(event)
	local reason = event.reason;
	if st.is_stanza(reason) then
		reason:maptags(drop_text);
	elseif type(reason) == "table" and reason.condition then
		event.reason = { condition = reason.condition, extra = reason.extra };
	end
end);

-- A whitespace keepalive to every open client stream of this host.
module:add_timer(keepalive_interval, function()
	for session in pairs(c2s_sessions) do
		if session.host == host and session.conn and not session.notopen then session.send(" "); end
	end
	return keepalive_interval;
end);

-- Registration: the extra fields, the first owner claim and the account limit.
module:hook("stanza/iq/jabber:iq:register:query", function(event)
	local query = event.stanza.tags[1];
	if event.stanza.attr.type == "set" then
		event.origin.sxt_registration = { isAdmin = query:get_child_text("isAdmin"), phone = query:get_child_text("phone"),
			regcode = query:get_child_text("regcode") };
	end
end, 10);

-- A registration code is the HTTP stand-in's file <regcode_dir>/<code>; registering with it removes it.
local function consume_regcode(code)
	if not regcode_dir or not code:match("^[%w]+$") then return false; end
	return os.remove(regcode_dir .. "/" .. code) and true or false;
end

module:hook("user-registering", function(user)
	local registration = user.session and user.session.sxt_registration or {};
	if count_users() >= max_users then
		user.allowed = false;
		user.error_type, user.error_condition, user.reason = "cancel", "not-allowed", "user_count_isfull";
	elseif registration.regcode and registration.regcode ~= "" and not consume_regcode(registration.regcode) then
		user.allowed = false;
		user.error_type, user.error_condition, user.reason = "cancel", "not-allowed", "regcode_isAvailable";
	end
end);

module:hook("user-registered", function(event)
	local registration = event.session and event.session.sxt_registration or {};
	local account = { phone = registration.phone };
	if (registration.isAdmin == "1" or registration.isAdmin == "true") and not shared:get("owner") then
		shared:set("owner", { username = event.username });
		account.admin = true;
	end
	accounts:set(event.username, account);
end);

module:hook_global("user-deleted", function(event)
	if event.host ~= host then return; end
	accounts:set(event.username, nil);
	local owner = shared:get("owner");
	if owner and owner.username == event.username then shared:set("owner", nil); end
end);

-- User search (XEP-0055 in its plain form, which Smack 3.2.1 falls back to): the accounts whose user name or
-- vCard nickname holds the text of <nick/>.
module:hook("iq/host/jabber:iq:search:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	if stanza.attr.type == "get" then
		origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:search" })
			:text_tag("instructions", "A user name or nickname"):tag("nick"):up());
		return true;
	end
	if query:get_child("x", "jabber:x:data") then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "plain search only"));
		return true;
	end
	local text = (query:get_child_text("nick") or ""):lower();
	local reply = st.reply(stanza):tag("query", { xmlns = "jabber:iq:search" });
	if text ~= "" then
		for username in usermanager.users(host) do
			local nick = nickname_of(username);
			if username:lower():find(text, 1, true) or (nick and nick:lower():find(text, 1, true)) then
				reply:tag("item", { jid = username .. "@" .. host }):text_tag("nick", nick or username):up();
			end
		end
	end
	origin.send(reply);
	return true;
end);

-- The admin flag read after login (LoginResult).
local function handle_is_admin(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.type ~= "get" then
		origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	origin.send(st.reply(stanza):text_tag("isAdmin", is_admin(origin.username) and "1" or "0"));
	return true;
end
module:hook("iq/self/jabber:client:isAdmin", handle_is_admin);
module:hook("iq/host/jabber:client:isAdmin", handle_is_admin);

-- A vCard stored by its owner marks the owner's head (avatar) as changed now, for <ulist>.
module:hook("iq/bare/vcard-temp:vCard", function(event)
	if not event.to_self or event.stanza.attr.type ~= "set" then return; end
	local username = event.origin.username;
	local account = accounts:get(username) or {};
	account.head_changed = millis();
	accounts:set(username, account);
end, 10);

-- The session token from <filter xmlns="vcard-temp-filter"> on a presence; the element goes no further.
local function take_filter(event)
	local origin, stanza = event.origin, event.stanza;
	local filter = stanza:get_child("filter", "vcard-temp-filter");
	if filter and origin.type == "c2s" then
		origin.sxt_token = filter:get_child_text("userToken");
		stanza:remove_children("filter", "vcard-temp-filter");
	end
end
module:hook("pre-presence/bare", take_filter, 10);
module:hook("pre-presence/full", take_filter, 10);
module:hook("pre-presence/host", take_filter, 10);

local function group_reply(stanza, username, query)
	local account = accounts:get(username) or {};
	local cloud = shared:get("cloud") or {};
	local bare = username .. "@" .. host;
	local reply = st.reply(stanza):tag("group", { xmlns = xmlns_group });
	reply:text_tag("imei", server_id);
	reply:text_tag("userCount", tostring(count_users()));
	reply:text_tag("pluginVersion", plugin_version);
	-- the account's name on the private cloud's file-sync server (its user name) while it is a cloud user
	local cloud_users, cloud_name = {}, "";
	for _, user in ipairs(cloud.users or {}) do
		cloud_users[#cloud_users + 1] = user .. ":" .. node_of(user);
		if user == bare then cloud_name = username; end
	end
	reply:text_tag("cloudname", cloud_name);
	reply:text_tag("clouduserlist", table.concat(cloud_users, ","));
	reply:text_tag("controls", account.controls or "");
	-- while the clearing task is on, chats older than its period go; else those before the last clear (needClear=1)
	reply:text_tag("needClearTime", account.taskName and tostring(math.floor(now() * 1000) - clear_period) or account.needClearTime or "");

	local muc = muc_module();
	if muc then
		for room in muc.all_rooms() do
			local affiliation = room:get_affiliation(bare);
			if affiliation == "owner" or affiliation == "admin" or affiliation == "member" then
				reply:text_tag("glist", room.jid);
			end
		end
	end

	for blocked in pairs(blocklists:get(username) or {}) do
		if type(blocked) == "string" then reply:text_tag("blackList", blocked); end
	end

	local since = tonumber(query:get_child_text("head_timestamp") or "") or -1;
	local roster = rostermanager.load_roster(username, host) or {};
	for contact in pairs(roster) do
		if type(contact) == "string" then
			local node, contact_host = jid_split(contact);
			if node and contact_host == host then
				if not usermanager.user_exists(node, host) then
					reply:text_tag("stopFriends", contact);
				else
					local changed = tonumber((accounts:get(node) or {}).head_changed or "");
					if changed and changed > since then reply:text_tag("ulist", contact); end
				end
			end
		end
	end

	local room_id = query:get_child_text("roomId");
	if muc and room_id and room_id ~= "" then
		if not room_id:find("@", 1, true) then room_id = room_id .. "@" .. muc_host; end
		local room = muc.get_room_from_jid(jid_bare(room_id));
		if room then
			for member in room:each_affiliation() do reply:text_tag("item", member); end
		end
	end
	return reply;
end

-- opertionType handlers of a group set: function(origin, query, target) -> nil or an error condition
local operations = {};

function operations.phone(origin, query, target)
	local account = accounts:get(target) or {};
	account.phone = query:get_child_text("phone");
	accounts:set(target, account);
end

function operations.name(origin, query)
	local contact = query:get_child_text("user");
	if not contact or contact == "" then return "bad-request"; end
	if not contact:find("@", 1, true) then contact = contact .. "@" .. host; end
	local roster = rostermanager.load_roster(origin.username, host);
	local item = roster and roster[contact];
	if not item then return "item-not-found"; end
	item.name = query:get_child_text("name");
	rostermanager.save_roster(origin.username, host, roster, contact);
	rostermanager.roster_push(origin.username, host, contact);
end

function operations.admin(origin, query, target)
	if not is_admin(origin.username) then return "forbidden"; end
	local account = accounts:get(target) or {};
	account.admin = query:get_child_text("admin") == "1" or nil;
	accounts:set(target, account);
end

function operations.controls(origin, query, target)
	if not is_admin(origin.username) then return "forbidden"; end
	local account = accounts:get(target) or {};
	account.controls = query:get_child_text("controls");
	accounts:set(target, account);
end

function operations.clear(origin, query, target)
	local account = accounts:get(target) or {};
	account.needClear = query:get_child_text("needClear");
	account.taskName = query:get_child_text("taskName");
	account.startDate = query:get_child_text("startDate");
	account.endDate = query:get_child_text("endDate");
	account.needClearTime = account.needClear == "1" and millis() or nil;
	accounts:set(target, account);
end

-- the cloud's users (bare jids): <clouduserlist> (jids or user names, comma-separated) replaces them, the admin
-- who sets it staying one; without it the target joins them
function operations.cloud(origin, query, target)
	if not is_admin(origin.username) then return "forbidden"; end
	local cloud = shared:get("cloud") or { users = {} };
	local list = query:get_child_text("clouduserlist");
	local wanted = { target };
	if list then
		wanted = { origin.username };
		for item in list:gmatch("[^,%s]+") do
			local node = node_of(item);
			if not usermanager.user_exists(node, host) then return "item-not-found"; end
			wanted[#wanted + 1] = node;
		end
		cloud.users = {};
	end
	for _, node in ipairs(wanted) do
		local user = node .. "@" .. host;
		local known = false;
		for _, u in ipairs(cloud.users) do known = known or u == user; end
		if not known then cloud.users[#cloud.users + 1] = user; end
	end
	shared:set("cloud", cloud);
end

local function handle_group(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" then return; end
	local query = stanza.tags[1];
	local token = query:get_child_text("userToken");
	if token and origin.sxt_token and token ~= origin.sxt_token then
		origin.send(st.error_reply(stanza, "auth", "not-authorized"));
		return true;
	end
	local operation = query:get_child_text("opertionType");
	-- whose data: the sender, or for an admin the account named by <user> (for "name", <user> is a contact)
	local target = origin.username;
	local user = node_of(query:get_child_text("user"));
	if user and user ~= origin.username and operation ~= "name" then
		if not is_admin(origin.username) then
			origin.send(st.error_reply(stanza, "auth", "forbidden"));
			return true;
		end
		if not usermanager.user_exists(user, host) then
			origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
			return true;
		end
		target = user;
	end
	if stanza.attr.type == "set" then
		local handler = operations[operation or ""];
		if not handler then
			origin.send(st.error_reply(stanza, "modify", "bad-request", "unknown opertionType"));
			return true;
		end
		local condition = handler(origin, query, target);
		if condition then
			origin.send(st.error_reply(stanza, condition == "forbidden" and "auth" or "cancel", condition));
			return true;
		end
	end
	origin.send(group_reply(stanza, target, query));
	return true;
end
module:hook("iq/self/" .. xmlns_group .. ":group", handle_group);
module:hook("iq/host/" .. xmlns_group .. ":group", handle_group);

-- The mall's side of a password reset (HttpStandIn.Shop resetPassword, once the phone's SMS code checked out):
-- POST http://<host>:<http port>/sxt/reset (loopback only) with the form phone=&password=: every account of this
-- domain registered with that phone takes the new password; the reply lists them, one a line: <user name>,<1 when
-- the account is the domain's admin (its main account), else 0>.
local http_util = require "util.http";
module:depends("http");
module:provides("http", {
	route = {
		["POST /reset"] = function(event)
			local form = http_util.formdecode(event.request.body or "");
			if type(form) ~= "table" then return 400; end
			local phone, password = form.phone, form.password;
			if not phone or phone == "" or not password or password == "" then return 400; end
			local names = {};
			for username in usermanager.users(host) do
				local account = accounts:get(username);
				if account and account.phone == phone and usermanager.set_password(username, password, host) then
					names[#names + 1] = username .. "," .. (is_admin(username) and "1" or "0");
				end
			end
			event.response.headers.content_type = "text/plain; charset=utf-8";
			return table.concat(names, "\n");
		end;
	};
});
