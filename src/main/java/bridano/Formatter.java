/*
 * Turns incoming XMPP stanzas into calls on the inherited listener, and builds outgoing stanzas as
 * strings that it passes to the inherited sendStanza. handleStanza is the single entry point for
 * incoming data: it routes presence, message and iq stanzas to private handlers, which keep the
 * roster map, the saved status lists and the own show, status and priority in step. Outgoing
 * requests whose reply matters record their id with a request-type number in pendingIqTypes. When
 * a reply with that id arrives, handleStanza picks the listener callback by that number and then
 * drops the id. Replies to untracked requests fall through to the namespace checks instead.
 */
package bridano;

/**
 * Uses listener, host, sendStanza, nextId and the static bareJidOf without declaring them, so they
 * come from XmppConnection.
 */
final class Formatter extends XmppConnection {
   /**
    * Contacts keyed by bare jid. In ItemData the handlers use text for the bare jid, subject for
    * the full jid currently shown, author for the display name and rank for the detectNetwork
    * code. index holds the parseSubscription code, date the first group, level the parseShow code
    * and hint the status text. children maps each remembered resource and expanded records that a
    * subscription request was already reported.
    */
   private ObjectMap roster;
   /**
    * Own show code in the parseShow numbering; it starts at 1, which presenceShowName turns into
    * an empty show element.
    */
   private int show;
   private String status;
   /**
    * Written into every plain presence; it starts at 100 and only setPresenceWithPriority changes
    * it.
    */
   private int priority;
   // request id -> kind of request still waiting for its answer
   private ObjectMap pendingIqTypes;
   /**
    * Jids given to addContactWithGroup. A later subscribe from one of them is approved at once
    * instead of being reported. The lookup uses the requester's bare jid, so only a jid stored in
    * bare form matches.
    */
   private ObjectMap pendingSubscribes;
   // saved status texts: index 0 away, 1 default, 2 dnd
   private ObjectList statusLists;

   /**
    * Starts with empty maps, show 1, an empty status and priority 100.
    */
   public Formatter(ChatRosterScreen screen) {
      super(screen);
      this.pendingIqTypes = new ObjectMap();
      this.pendingSubscribes = new ObjectMap();
      this.roster = new ObjectMap();
      this.status = "";
      this.show = 1;
      this.priority = 100;
      this.statusLists = new ObjectList();

      // One list for each index 0 to 2, so elementAt on those indexes always finds a list in
      // handleSharedStatus and sendSharedStatus.
      for(int i = 0; i < 3; ++i) {
         this.statusLists.addElement(new ObjectList());
      }

   }

   /**
    * Dispatches first by element name, then by the type attribute and child namespaces. The first
    * matching branch wins, so the order of the checks decides which callback gets a stanza that
    * fits several cases.
    */
   protected final void handleStanza(XmlParser stanza) {
      if(stanza.readName().equals("presence")) {
         XmlParser child = new XmlParser();
         boolean isMuc = false;

         // Scans the children once to learn whether this is a room presence. startsWith also
         // matches the muc#user namespace, and the scan stops at the first such child, leaving the
         // mark that handleMucPresence later resets.
         while(stanza.readNextChild(child)) {
            if(child.readName().equals("x") && child.readAttribute("xmlns").startsWith("http://jabber.org/protocol/muc")) {
               isMuc = true;
               break;
            }
         }

         // An empty type counts as available. Non-room available or unavailable presence updates
         // the contact roster, and room presence with those types goes to handleMucPresence.
         if(!isMuc && (stanza.readAttribute("type").equals("") || stanza.readAttribute("type").equals("unavailable"))) {
            this.handlePresence(stanza);
         } else {
            if(isMuc && (stanza.readAttribute("type").equals("") || stanza.readAttribute("type").equals("unavailable"))) {
               this.handleMucPresence(stanza);
               return;
            }

            // A room error reports the code attribute and the text child of its error element, for
            // example when a join is refused.
            if(isMuc && stanza.readAttribute("type").equals("error")) {
               this.listener.onRoomError(stanza.readAttribute("from"), stanza.findChild("error").readAttribute("code"), stanza.findChild("error").findChild("text").readText());
            } else {
               // A subscribe outside rooms is either approved at once or reported, as
               // handleSubscribeRequest decides. Other types such as subscribed or unsubscribe
               // reach no branch and are ignored.
               if(!isMuc && stanza.readAttribute("type").equals("subscribe")) {
                  this.handleSubscribeRequest(stanza.readAttribute("from"));
                  return;
               }

               // A probe from any sender, room or not, is answered with a directed presence
               // carrying the current show and status.
               if(stanza.readAttribute("type").equals("probe")) {
                  this.sendCurrentPresence(stanza.readAttribute("from"));
                  return;
               }
            }
         }
      } else {
         if(stanza.readName().equals("message")) {
            if(stanza.readAttribute("type").equals("error")) {
               // An error message whose id is still pending means an outgoing message failed. Only
               // request type 2, recorded by sendIbbData, is reported as a transfer error, but the
               // id is dropped whatever its type.
               if(this.pendingIqTypes.containsKey(stanza.readAttribute("id"))) {
                  String id = stanza.readAttribute("id");
                  if(((Integer)this.pendingIqTypes.get(id)).intValue() == 2) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  }

                  this.pendingIqTypes.remove(id);
                  return;
               }

               // The error text is the bounced body in brackets followed by the error's text. For
               // body "hi" and text "not allowed" the listener gets "[hi] not allowed"; with no
               // body it gets the error text alone.
               String code = stanza.findChild("error").readAttribute("code");
               String text = "";
               String body;
               if((body = stanza.findChild("body").readText()).length() > 0) {
                  text = text + "[" + body + "] ";
               }

               text = text + stanza.findChild("error").findChild("text").readText();
               this.listener.onMessageError(stanza.readAttribute("from"), code, text);
               return;
            }

            // In-band data carried in a message. The final false tells the listener it came in a
            // message; the iq branch passes true for the same data element.
            if(stanza.findChild("data").readAttribute("xmlns").equals("http://jabber.org/protocol/ibb")) {
               this.listener.onIbbData(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("data"), false);
               return;
            }

            // A groupchat message counts only when it has a subject or a body. The stamp of the
            // first x child is passed as its time and may be empty. A groupchat stanza with
            // neither falls through to the chat-state checks below.
            if(stanza.readAttribute("type").equals("groupchat") && (stanza.findChild("subject").readText().length() > 0 || stanza.findChild("body").readText().length() > 0)) {
               this.listener.onRoomMessage(stanza.readAttribute("from"), stanza.findChild("body").readText(), stanza.findChild("x").readAttribute("stamp"), stanza.findChild("subject").readText());
            } else {
               // Chat states are reported before the body, so a message carrying composing and a
               // body yields onComposing and then onChatMessage. Active and paused both end
               // typing.
               if(stanza.findChild("composing").toString().length() > 0) {
                  this.listener.onComposing(stanza.readAttribute("from"));
               } else if(stanza.findChild("active").toString().length() > 0 || stanza.findChild("paused").toString().length() > 0) {
                  this.listener.onComposingStopped(stanza.readAttribute("from"));
               }

               if(stanza.findChild("body").readText().length() > 0) {
                  this.listener.onChatMessage(stanza.readAttribute("from"), stanza.findChild("body").readText());
                  return;
               }
            }
         } else if(stanza.readName().equals("iq")) {
            // Replies to tracked requests. The number stored when sending decides the callback. A
            // reply type other than error or result triggers nothing, but the id is still cleared.
            if(stanza.readName().equals("iq") && this.pendingIqTypes.containsKey(stanza.readAttribute("id"))) {
               String id = stanza.readAttribute("id");
               String from = stanza.readAttribute("from");
               String type = stanza.readAttribute("type");
               int requestType;
               // Type 1 comes from sendIbbOpen; a result tells the listener the in-band stream is
               // open under the same id.
               if((requestType = ((Integer)this.pendingIqTypes.get(id)).intValue()) == 1) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onIbbOpened(id);
                  }
               } else if(requestType == 3) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  }
               } else if(requestType == 4) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onStreamInitResult(from, id, stanza.findChild("si"));
                  }
               } else if(requestType == 2) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  }
               } else if(requestType == 5) {
                  if(type.equals("error")) {
                     this.listener.onDiscoItemsError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.handleDiscoItems(from, stanza.findChild("query"));
                  }
               } else if(requestType == 6) {
                  if(type.equals("error")) {
                     this.listener.onDiscoInfoError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.handleDiscoInfo(from, stanza.findChild("query"));
                  }
               } else if(requestType == 7) {
                  if(type.equals("error")) {
                     this.listener.onRegistrationFormError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onRegistrationForm(from, stanza.findChild("query"));
                  }
               } else if(requestType == 8) {
                  if(type.equals("error")) {
                     this.listener.onRegistrationError(from, stanza.findChild("error"));
                  }
               } else if(requestType == 9) {
                  if(type.equals("error")) {
                     this.listener.onCommandError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onCommandResult(from, stanza.findChild("command"));
                  }
               } else if(requestType == 10) {
                  if(type.equals("error")) {
                     this.listener.onSearchFormError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onSearchForm(from, stanza.findChild("query"));
                  }
               } else if(requestType == 11) {
                  if(type.equals("error")) {
                     this.listener.onSearchError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onSearchResult(from, stanza.findChild("query"));
                  }
               } else if(requestType == 12) {
                  if(type.equals("error")) {
                     this.listener.onVCardError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onVCard(from, stanza.findChild("vCard"));
                  }
               } else if(requestType == 14) {
                  if(type.equals("error")) {
                     this.listener.onRawIqError(from, stanza.findChild("error"));
                  }
               } else if(requestType == 18) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onStreamhosts(stanza.findChild("query").findChild("streamhost"));
                  }
               } else if(requestType == 19) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     String usedJid = stanza.findChild("query").findChild("streamhost-used").readAttribute("jid");
                     this.listener.onStreamhostUsed(usedJid, id);
                  }
               } else if(requestType == 20) {
                  if(type.equals("result")) {
                     this.handleQueryItems(stanza.findChild("query"));
                  }
               } else if(requestType == 21) {
                  if(type.equals("result")) {
                     this.handleProxyIdentity(from, stanza.findChild("query"));
                  }
               } else if(requestType == 22) {
                  if(type.equals("error")) {
                     this.listener.onTransferError(id, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.listener.onStreamActivated(from, id);
                  }
               } else if(requestType == 24) {
                  if(!type.equals("error") && type.equals("result")) {
                     this.requestVCard(this.bareJidOf(from));
                  }
               } else if(requestType == 17) {
                  if(type.equals("error")) {
                     this.listener.onAccountRegisterError(from, stanza.findChild("error"));
                  } else if(type.equals("result")) {
                     this.sendCurrentPresence(from);
                  }
               }

               // Clearing the id after any reply means a second reply with the same id is no
               // longer matched here and falls through to the checks below.
               this.pendingIqTypes.remove(id);
               return;
            }

            // Roster results and pushes are taken only from the own account (see
            // isFromOwnAccount). The boolean tells handleRoster whether this is the full roster
            // (result) or a change (set).
            if(stanza.findChild("query").readAttribute("xmlns").equals("jabber:iq:roster") && (stanza.readAttribute("type").equals("result") || stanza.readAttribute("type").equals("set")) && this.isFromOwnAccount(stanza)) {
               this.handleRoster(stanza.findChild("query"), stanza.readAttribute("type").equals("result"));
            } else if(stanza.findChild("query").readAttribute("xmlns").equals("google:shared-status") && (stanza.readAttribute("type").equals("result") || stanza.readAttribute("type").equals("set")) && this.isFromOwnAccount(stanza)) {
               this.handleSharedStatus(stanza);
            } else {
               // Any iq with a session child goes to the listener whole, ahead of every namespace
               // check below.
               if(stanza.findChild("session").toString().length() > 0) {
                  this.listener.onSession(stanza);
                  return;
               }

               // The sender and id are passed on so that the answer, for example through
               // sendVersionResult, can address and match the request.
               if(stanza.findChild("query").readAttribute("xmlns").equals("jabber:iq:version") && stanza.readAttribute("type").equals("get")) {
                  this.listener.onVersionRequest(stanza.readAttribute("from"), stanza.readAttribute("id"));
               } else if(stanza.findChild("gtalk2voip").findChild("body").readText().length() > 0) {
                  this.listener.onGatewayMessage(stanza.findChild("gtalk2voip").findChild("body").readText(), stanza.readAttribute("from"));
               } else if(stanza.findChild("query").readAttribute("xmlns").equals("jabber:iq:subscribe:gtalk2voip-transport") && stanza.readAttribute("type").equals("set")) {
                  String jid = stanza.findChild("query").findChild("item").readAttribute("jid");
                  if(jid.length() > 0) {
                     this.handleSubscribeRequest(jid);
                  }
               } else if(stanza.findChild("query").readAttribute("xmlns").equals("http://jabber.org/protocol/muc#owner") && stanza.readAttribute("type").equals("result") && stanza.findChild("query").findChild("x").readAttribute("xmlns").equals("jabber:x:data")) {
                  this.listener.onRoomConfigForm(stanza.readAttribute("from"), stanza.findChild("query").findChild("x"));
               } else if(stanza.findChild("query").readAttribute("xmlns").equals("http://jabber.org/protocol/muc#admin") && stanza.readAttribute("type").equals("result")) {
                  this.listener.onRoomAffiliations(stanza.readAttribute("from"), stanza.findChild("query"));
               } else if(stanza.findChild("query").readAttribute("xmlns").equals("http://jabber.org/protocol/disco#info") && stanza.readAttribute("type").equals("get")) {
                  this.listener.onDiscoInfoRequest(stanza.readAttribute("from"), stanza.readAttribute("id"));
               } else {
                  // Only an si set with the file-transfer profile counts as a file offer.
                  if(stanza.findChild("si").readAttribute("xmlns").equals("http://jabber.org/protocol/si") && stanza.findChild("si").readAttribute("profile").equals("http://jabber.org/protocol/si/profile/file-transfer") && stanza.readAttribute("type").equals("set")) {
                     this.listener.onFileOffer(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("si"));
                  } else if(stanza.findChild("open").readAttribute("xmlns").equals("http://jabber.org/protocol/ibb") && stanza.readAttribute("type").equals("set")) {
                     this.listener.onIbbOpen(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("open"));
                  } else if(stanza.findChild("data").readAttribute("xmlns").equals("http://jabber.org/protocol/ibb") && stanza.readAttribute("type").equals("set")) {
                     // In-band data inside an iq; true marks the iq form, which expects an answer,
                     // unlike the message form above.
                     this.listener.onIbbData(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("data"), true);
                  } else if(stanza.findChild("close").readAttribute("xmlns").equals("http://jabber.org/protocol/ibb") && stanza.readAttribute("type").equals("set")) {
                     this.listener.onIbbClose(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("close"));
                  } else if(stanza.findChild("query").readAttribute("xmlns").equals("http://jabber.org/protocol/bytestreams") && stanza.findChild("query").findChild("streamhost").readName().length() > 0 && stanza.readAttribute("type").equals("set")) {
                     this.listener.onStreamhostOffer(stanza.readAttribute("from"), stanza.readAttribute("id"), stanza.findChild("query"));
                  }
               }
            }
         }
      }

   }

   /**
    * An empty from counts as the own account; otherwise the bare jids of from and to must match.
    * From me@host/a to me@host/b passes, while from other@host does not.
    */
   private boolean isFromOwnAccount(XmlParser stanza) {
      String from = stanza.readAttribute("from");
      return from.length() == 0 || this.bareJidOf(from).equals(this.bareJidOf(stanza.readAttribute("to")));
   }

   /**
    * Maps both to 3, to to 2, from to 1 and remove to 4; anything else, including none or empty,
    * gives 0.
    */
   private static int parseSubscription(String subscription) {
      return subscription.equals("both")?3:(subscription.equals("to")?2:(subscription.equals("from")?1:(subscription.equals("remove")?4:0)));
   }

   /**
    * Inverse of parseSubscription, except that 0 and every unknown code give "none".
    */
   public static String subscriptionName(int subscription) {
      return subscription == 3?"both":(subscription == 2?"to":(subscription == 1?"from":(subscription == 4?"remove":"none")));
   }

   /**
    * Handles each item child by bare jid, so repeated items merge into one entry that keeps the
    * last values. A new contact starts with subject equal to its bare jid and a name from
    * extractNickname, and a non-empty name attribute replaces that name. An item with subscription
    * remove stays in the map with index 4. A result ends with one onRosterReceived for the whole
    * map, while a push calls onContactUpdated once per item.
    */
   private void handleRoster(XmlParser query, boolean isResult) {
      XmlParser contactItem = new XmlParser();

      while(query.readNextChild(contactItem)) {
         String jid = this.bareJidOf(contactItem.readAttribute("jid"));
         String subscription = contactItem.readAttribute("subscription");
         String name = contactItem.readAttribute("name");
         // Only the text of the first group child is kept, and an item without a group sets date
         // to empty.
         String group = contactItem.findChild("group").readText();
         ItemData contact;
         if(this.roster.containsKey(jid)) {
            contact = (ItemData)this.roster.get(jid);
         } else {
            contact = new ItemData();
            contact.text = jid;
            contact.subject = jid;
            contact.author = extractNickname(jid);
            contact.rank = detectNetwork(contact.subject);
            this.roster.put(jid, contact);
         }

         contact.index = parseSubscription(subscription);
         if(name.length() > 0) {
            contact.author = name;
         }

         contact.date = group;
         if(!isResult && contact != null) {
            this.listener.onContactUpdated(contact);
         }
      }

      if(isResult) {
         this.listener.onRosterReceived(this.roster);
      }

   }

   private static String extractNickname(String jid) {
      String domain = "";
      String user;
      int at = jid.indexOf("@");
      if(at != -1) {
         domain = jid.substring(at + 1);
      }

      if(!domain.equals("gmail.com") && !domain.equals("googlemail.com")) {
         if(domain.endsWith("gizmoproject.com")) {
            domain = jid.substring(0, at);
         } else if(domain.equals("messenger.example")) {
            domain = jid.substring(0, at);
         } else {
            if(!domain.endsWith("gateway.example") && !domain.endsWith("messenger.example")) {
               return jid;
            }

            // gateway users carry their original address with '@' encoded
            user = jid.substring(0, at);
            if(user.indexOf('%') != -1) {
               user = ColorUtil.replace(user, "%", "@");
            } else {
               user = ColorUtil.replace(user, "_at_", "@");
            }

            domain = user;
         }
      } else {
         domain = jid.substring(0, at);
      }

      return domain;
   }

   /**
    * Presence for a bare jid that is not in the roster is ignored. Unavailable gives show code 0
    * and any other presence is parsed by parseShow. The contact then shows either the resource
    * that sent this presence or, when that one leaves, another remembered resource.
    */
   private void handlePresence(XmlParser stanza) {
      String from = stanza.readAttribute("from");
      String jid = this.bareJidOf(from);
      String showText = stanza.findChild("show").readText();
      String statusText = stanza.findChild("status").readText();
      // A leading ♫ is dropped before the status is stored.
      if(statusText.length() > 0 && statusText.charAt(0) == '♫') {
         statusText = statusText.substring(1);
      }

      int showCode;
      if(stanza.readAttribute("type").equals("unavailable")) {
         showCode = 0;
      } else {
         showCode = parseShow(showText);
      }

      if(this.roster.containsKey(jid)) {
         ItemData contact = (ItemData)this.roster.get(jid);
         // remember each resource's presence so another one can take over when the current one leaves
         if(!contact.text.equals(contact.subject) && (contact.children != null || !contact.subject.equals(from))) {
            if(contact.children == null) {
               contact.children = new ObjectMap();
            }

            // The shown resource is saved with the current time before it is replaced, so the map
            // holds every resource shown since tracking began, each once per jid.
            KeyValue previous = new KeyValue();
            previous.jid = contact.subject;
            previous.show = contact.level;
            previous.status = contact.hint;
            previous.time = (new SentTime()).getSeconds();
            contact.children.put(previous.jid, previous);
            // When the sender becomes unavailable or away, it is removed and the entry with the
            // largest time takes over, with its time refreshed. If A is shown and B goes away, A
            // is saved with the current time and B is removed, so A stays with its saved show and
            // status. If A goes unavailable, another saved resource replaces it. With none left,
            // A's unavailable presence is shown.
            if(showCode == 0 || showCode == 3) {
               contact.children.remove(from);
               if(contact.children.size() > 0) {
                  KeyValue latest = new KeyValue();
                  boolean found = false;
                  ObjectList resources = contact.children.values();

                  for(int i = 0; i < resources.size(); ++i) {
                     KeyValue resource = (KeyValue)resources.elementAt(i);
                     // The first entry is always taken, so latest never stays the empty
                     // placeholder. Later entries replace it only with a strictly larger time, so
                     // a tie keeps the earlier one in values() order.
                     if(!found || resource.time > latest.time) {
                        latest = resource;
                        found = true;
                     }
                  }

                  if(found) {
                     latest.time = (new SentTime()).getSeconds();
                     contact.children.put(latest.jid, latest);
                     from = latest.jid;
                     showCode = latest.show;
                     statusText = latest.status;
                  }
               }
            }
         }

         contact.subject = from;
         contact.level = showCode;
         contact.hint = statusText;
         // rank is recomputed from the new full jid because detectNetwork also looks at the
         // resource.
         contact.rank = detectNetwork(contact.subject);
         contact.visible = true;
         // For codes 6 and -1 the flag depends on voice-v1 appearing in the caps ext attribute;
         // for every other code it stays true.
         if(contact.rank == 6 || contact.rank == -1) {
            contact.visible = stanza.findChild("c").readAttribute("ext").indexOf("voice-v1") != -1;
         }

         this.listener.onContactUpdated(contact);
      }

   }

   /**
    * If the jid was added through addContactWithGroup, approval goes out at once and nothing is
    * reported. Otherwise an unknown requester gets a roster entry with show 1 and its full jid as
    * subject. expanded ensures the listener hears about a contact only once, since this method
    * never clears it.
    */
   private void handleSubscribeRequest(String from) {
      String jid = this.bareJidOf(from);
      if(this.pendingSubscribes.containsKey(jid)) {
         this.sendSubscribed(jid);
      } else {
         ItemData contact;
         if(!this.roster.containsKey(jid)) {
            contact = new ItemData();
            contact.text = jid;
            contact.subject = from;
            contact.author = extractNickname(contact.text);
            contact.rank = detectNetwork(contact.subject);
            contact.level = 1;
            this.roster.put(contact.text, contact);
         } else {
            contact = (ItemData)this.roster.get(jid);
         }

         if(!contact.expanded) {
            contact.expanded = true;
            this.listener.onSubscriptionRequest(contact);
         }
      }

   }

   /**
    * Items with a non-empty jid become Device entries in document order; other children are
    * skipped. The listener is called even when the list is empty.
    */
   private void handleDiscoItems(String from, XmlParser query) {
      ObjectList items = new ObjectList();
      XmlParser child = new XmlParser();

      while(query.readNextChild(child)) {
         if(child.readName().equals("item")) {
            String jid = child.readAttribute("jid");
            String name = child.readAttribute("name");
            String node = child.readAttribute("node");
            if(jid.length() > 0) {
               items.addElement(new Device(jid, name, node));
            }
         }
      }

      this.listener.onDiscoItems(from, items);
   }

   /**
    * Feature vars become keys with empty values, so duplicates collapse and callers can test
    * membership. The sender jid is not passed to onDiscoInfo.
    */
   private void handleDiscoInfo(String from, XmlParser query) {
      ObjectList identities = new ObjectList();
      ObjectMap features = new ObjectMap();
      XmlParser child = new XmlParser();

      while(query.readNextChild(child)) {
         if(child.readName().equals("identity")) {
            String category = child.readAttribute("category");
            String type = child.readAttribute("type");
            String name = child.readAttribute("name");
            DiscoIdentity identity = new DiscoIdentity(category, type, name);
            identities.addElement(identity);
         }

         String feature;
         if(child.readName().equals("feature") && (feature = child.readAttribute("var")).length() > 0) {
            features.put(feature, "");
         }
      }

      this.listener.onDiscoInfo(identities, features);
   }

   /**
    * Maps owner to 4, admin to 3, member to 2 and outcast to 1; anything else gives 0.
    * affiliationName is the inverse, with 0 and unknown codes giving "none".
    */
   public static int parseAffiliation(String affiliation) {
      return affiliation.equals("owner")?4:(affiliation.equals("admin")?3:(affiliation.equals("member")?2:(affiliation.equals("outcast")?1:0)));
   }

   /**
    * Maps moderator to 3, participant to 2 and visitor to 1; anything else gives 0. roleName is
    * the inverse in the same way.
    */
   public static int parseRole(String role) {
      return role.equals("moderator")?3:(role.equals("participant")?2:(role.equals("visitor")?1:0));
   }

   public static String roleName(int role) {
      return role == 3?"moderator":(role == 2?"participant":(role == 1?"visitor":"none"));
   }

   public static String affiliationName(int affiliation) {
      return affiliation == 4?"owner":(affiliation == 3?"admin":(affiliation == 2?"member":(affiliation == 1?"outcast":"none")));
   }

   /**
    * Splits from into the room (bare jid) and the occupant's nick (resource). The listener then
    * gets show, status, affiliation, role, the real jid if the room reveals it, and a reason code
    * with its text.
    */
   private void handleMucPresence(XmlParser stanza) {
      String from = stanza.readAttribute("from");
      String room = this.bareJidOf(from);
      String nick = ColorUtil.getResource(from);
      String showText = stanza.findChild("show").readText();
      String statusText = stanza.findChild("status").readText();
      int showCode;
      if(stanza.readAttribute("type").equals("unavailable")) {
         showCode = 0;
      } else {
         showCode = parseShow(showText);
      }

      int affiliation = 0;
      int role = 0;
      String realJid = "";
      XmlParser child = new XmlParser();
      // handleStanza has already walked this stanza's children and stopped at this same MUC element.
      // The mark is reset so this second pass starts again from the first child.
      stanza.resetMark();

      // Only the first muc x child supplies affiliation, role and real jid. The break leaves child
      // on that element for the status lookup below. Without one the values stay 0, 0 and empty.
      while(stanza.readNextChild(child)) {
         if(child.readName().equals("x") && child.readAttribute("xmlns").startsWith("http://jabber.org/protocol/muc")) {
            XmlParser item = child.findChild("item");
            affiliation = parseAffiliation(item.readAttribute("affiliation"));
            role = parseRole(item.readAttribute("role"));
            realJid = item.readAttribute("jid");
            break;
         }
      }

      // Only the first status child is read. By the MUC standard 301 marks a ban, 303 a nick
      // change and 307 a kick. They give reason 5 with the item's reason text, 3 with the new
      // nick, and 4 with the item's reason text. Any other departure gives 2 with the status text,
      // and every available presence gives 1.
      String statusCode = child.findChild("status").readAttribute("code");
      int reason;
      String reasonText;
      if(showCode == 0) {
         if(statusCode.equals("301")) {
            reason = 5;
            reasonText = child.findChild("item").findChild("reason").readText();
         } else if(statusCode.equals("303")) {
            reason = 3;
            reasonText = child.findChild("item").readAttribute("nick");
         } else if(statusCode.equals("307")) {
            reason = 4;
            reasonText = child.findChild("item").findChild("reason").readText();
         } else {
            reason = 2;
            reasonText = statusText;
         }
      } else {
         reason = 1;
         reasonText = statusText;
      }

      this.listener.onRoomPresence(room, nick, showCode, statusText, affiliation, role, realJid, reason, reasonText);
   }

   /**
    * Tests run in order and the first match wins; a jid without '@' gives -1. The resource test on
    * the full jid comes first, so a /Love-Chat resource gives 7 on any domain. A bare jid in
    * Settings.rooms then gives 1 before any domain test. Known prefixes give 9, 3, 5 or 4, a
    * gizmoproject.com suffix gives 2, and the two mail domains give 6. The exact talkster host
    * gives 11. Another gateway.example domain gives 8 for a numeric local part such as 12345 and
    * 10 otherwise. All remaining domains give -1.
    */
   private static int detectNetwork(String jid) {
      int network = -1;
      String bareJid;
      int at;
      if((at = (bareJid = bareJidOf(jid)).indexOf("@")) != -1) {
         String domain = bareJid.substring(at + 1);
         String user = bareJid.substring(0, at);
         if(jid.indexOf("/Love-Chat") != -1) {
            network = 7;
         } else if(Settings.rooms.containsKey(bareJid)) {
            network = 1;
         } else if(domain.startsWith("msn")) {
            network = 9;
         } else if(domain.startsWith("icq")) {
            network = 3;
         } else if(domain.startsWith("yahoo")) {
            network = 5;
         } else if(domain.startsWith("aim")) {
            network = 4;
         } else if(domain.endsWith("gizmoproject.com")) {
            network = 2;
         } else if(!domain.startsWith("gmail.com") && !domain.startsWith("googlemail.com")) {
            if(domain.equals("talkster.voipgateway.example")) {
               network = 11;
            } else if(domain.endsWith("gateway.example")) {
               if(ColorUtil.isNumeric(user)) {
                  network = 8;
               } else {
                  network = 10;
               }
            }
         } else {
            network = 6;
         }
      }

      return network;
   }

   /**
    * Returns the field itself, so callers see later updates, and their changes alter the roster.
    */
   public final ObjectMap getRoster() {
      return this.roster;
   }

   public final int getShow() {
      return this.show;
   }

   public final String getStatusText() {
      return this.status;
   }

   public final int getPriority() {
      return this.priority;
   }

   /**
    * Each status-list replaces the saved list named by its show attribute. A list with an unknown
    * show is read and then discarded. status and show children overwrite the own fields. If status
    * is still empty afterwards, show 1 gets Strings.get(388) and show 2 gets Strings.get(389).
    * sendSharedStatus turns those texts back into an empty status.
    */
   private void handleSharedStatus(XmlParser stanza) {
      XmlParser child = new XmlParser();
      XmlParser query = stanza.findChild("query");

      while(query.readNextChild(child)) {
         if(child.readName().equals("status-list")) {
            String listShow = child.readAttribute("show");
            int index = -1;
            if(listShow.equals("default")) {
               index = 1;
            } else if(listShow.equals("dnd")) {
               index = 2;
            } else if(listShow.equals("away")) {
               index = 0;
            }

            ObjectList statuses = new ObjectList();
            XmlParser entry = new XmlParser();

            // The text of every child is added, whatever the child's element name.
            while(child.readNextChild(entry)) {
               statuses.addElement(entry.readText());
            }

            if(index >= 0 && index < this.statusLists.size()) {
               this.statusLists.setElementAt(statuses, index);
            }

            continue;
         }

         if(child.readName().equals("status")) {
            this.status = child.readText();
            continue;
         }

         if(child.readName().equals("show")) {
            this.show = parseShow(child.readText());
         }
      }

      if(this.status.length() == 0) {
         if(this.show == 1) {
            this.status = Strings.get(388);
         } else if(this.show == 2) {
            this.status = Strings.get(389);
         }
      }

      this.listener.onStatusListsChanged();
   }

   public final ObjectList getStatusLists() {
      return this.statusLists;
   }

   /**
    * First maps 4 to 1 and 5 to 3. After that only codes 0 to 2 pass the range check; any other
    * code returns false without sending. A text equal to the default string for its show is not
    * saved. The stanza carries status, show and the lists at indexes 1 and 2 as default and dnd,
    * while list 0 stays local.
    */
   private boolean sendSharedStatus(int showCode, String statusText) {
      if(showCode == 4) {
         showCode = 1;
      }

      if(showCode == 5) {
         showCode = 3;
      }

      if(showCode >= 0 && showCode < this.statusLists.size()) {
         if((showCode != 1 || !statusText.equals(Strings.get(388))) && (showCode != 2 || !statusText.equals(Strings.get(389)))) {
            // List 1 or 2 drops its oldest entry once it holds 5 and gains a new one, so it keeps 5
            // at most.
            for(int i = 1; i < this.statusLists.size(); ++i) {
               if(i == showCode && ((ObjectList)this.statusLists.elementAt(i)).size() >= 5 && !((ObjectList)this.statusLists.elementAt(i)).contains(statusText)) {
                  ((ObjectList)this.statusLists.elementAt(i)).removeElementAt(0);
               }
            }

            boolean found = false;

            // Checks for duplicates, so choosing a saved text again does not grow the list.
            for(int i = 0; i < ((ObjectList)this.statusLists.elementAt(showCode)).size(); ++i) {
               String saved = (String)((ObjectList)this.statusLists.elementAt(showCode)).elementAt(i);
               if(saved.equals(statusText)) {
                  found = true;
                  break;
               }
            }

            if(!found) {
               ((ObjectList)this.statusLists.elementAt(showCode)).addElement(statusText);
            }
         }

         String showName = presenceShowName(showCode);
         String sharedText = statusText;
         // The default text is sent as an empty status, which the reply's handling fills back in.
         if(showCode == 1 && statusText.equals(Strings.get(388)) || showCode == 2 && statusText.equals(Strings.get(389))) {
            sharedText = "";
         }

         String xml = "<iq type='set' id='" + this.nextId() + "'>" + "<query xmlns='google:shared-status'>" + "<status>" + ColorUtil.escapeXml(sharedText) + "</status>" + "<show>" + ColorUtil.escapeXml(showName) + "</show>";

         // Each pass appends one status-list to xml, so index 1 comes before index 2.
         for(int i = 1; i < this.statusLists.size(); ++i) {
            String listShow = "";
            if(i == 1) {
               listShow = "default";
            } else if(i == 2) {
               listShow = "dnd";
            }

            String list = xml + "<status-list show='" + listShow + "'>";

            for(int j = 0; j < ((ObjectList)this.statusLists.elementAt(i)).size(); ++j) {
               String saved = (String)((ObjectList)this.statusLists.elementAt(i)).elementAt(j);
               list = list + "<status>" + ColorUtil.escapeXml(saved) + "</status>";
            }

            xml = list + "</status-list>";
         }

         return this.sendStanza(xml + "</query>" + "</iq>");
      }

      return false;
   }

   /**
    * Stores all three values before sending, so they change even when sending fails. On the one
    * host name tested, the shared-status path is used and newPriority is kept but not sent.
    */
   public final boolean setPresenceWithPriority(int showCode, String statusText, int newPriority) {
      this.show = showCode;
      this.status = statusText;
      this.priority = newPriority;
      boolean sent;
      if(this.host.equals("talk.google.com")) {
         sent = this.sendSharedStatus(showCode, statusText);
      } else {
         sent = this.sendPresenceStanza(showCode, statusText, newPriority);
      }

      return sent;
   }

   /**
    * On the host name tested, only a caps presence is sent and the stored show and status stay as
    * they were. Elsewhere any code outside 1 to 6 becomes 1, so 0 or 7 gives 1. The stored
    * priority is reused.
    */
   public final boolean setPresence(int showCode, String statusText) {
      if(this.host.equals("talk.google.com")) {
         return this.sendStanza("<presence><c node='http://www.google.com/xmpp/client/caps' ver='1.0.0.84' ext='voice-v1' xmlns='http://jabber.org/protocol/caps'/></presence>");
      }

      this.show = 1;
      if(showCode == 1 || showCode == 2 || showCode == 3 || showCode == 4 || showCode == 5 || showCode == 6) {
         this.show = showCode;
      }

      this.status = statusText;
      return this.sendPresenceStanza(this.show, this.status, this.getPriority());
   }

   /**
    * A directed presence without a priority, sent to answer probes and after a successful account
    * registration.
    */
   private boolean sendCurrentPresence(String to) {
      return this.sendStanza("<presence  to='" + ColorUtil.escapeXml(to) + "'>" + "<c node='http://www.google.com/xmpp/client/caps' ver='1.0.0.84' ext='voice-v1' xmlns='http://jabber.org/protocol/caps'/>" + "<show>" + ColorUtil.escapeXml(presenceShowName(this.getShow())) + "</show>" + "<status>" + ColorUtil.escapeXml(this.getStatusText()) + "</status>" + "</presence>");
   }

   public final boolean sendProbe(String to) {
      return sendStanza("<presence to='" + ColorUtil.escapeXml(to) + "' type='probe'/>");
   }

   /**
    * Maps 3 to away, 4 to chat, 2 to dnd and 5 to xa. Every other code, including 1 and 6, gives
    * an empty name.
    */
   private static String presenceShowName(int showCode) {
      return showCode == 3?"away":(showCode == 4?"chat":(showCode == 2?"dnd":(showCode == 5?"xa":"")));
   }

   /**
    * Reverse of presenceShowName; a missing or unknown show gives 1, so 1 is plain availability.
    */
   private static int parseShow(String showText) {
      return showText.equals("away")?3:(showText.equals("chat")?4:(showText.equals("dnd")?2:(showText.equals("xa")?5:1)));
   }

   private boolean sendPresenceStanza(int showCode, String statusText, int presencePriority) {
      String showName = presenceShowName(showCode);
      String typeAttribute = "";
      // Code 6 also gets type invisible, while its show element stays empty.
      if(showCode == 6) {
         typeAttribute = "type='invisible'";
      }

      String xml = "<presence " + typeAttribute + ">" + "<c node='http://www.google.com/xmpp/client/caps' ver='1.0.0.84' ext='voice-v1' xmlns='http://jabber.org/protocol/caps'/>" + "<show>" + ColorUtil.escapeXml(showName) + "</show>" + "<status>" + ColorUtil.escapeXml(statusText) + "</status>" + "<priority>" + presencePriority + "</priority>" + "</presence>";
      return this.sendStanza(xml);
   }

   public final boolean sendUnsubscribed(String to) {
      return sendStanza("<presence to='" + ColorUtil.escapeXml(to) + "' type='unsubscribed'/>");
   }

   /**
    * Used only by handleSubscribeRequest for jids this client asked to add.
    */
   private boolean sendSubscribed(String to) {
      return sendStanza("<presence to='" + ColorUtil.escapeXml(to) + "' type='subscribed'/>");
   }

   /**
    * The subscribe request and the approval are sent together in one sendStanza call.
    */
   public final boolean sendSubscribeAndAccept(String to) {
      String xml = "";
      xml = xml + "<presence to='" + ColorUtil.escapeXml(to) + "' type='subscribe'/>";
      return this.sendStanza(xml + "<presence to='" + ColorUtil.escapeXml(to) + "' type='subscribed'/>");
   }

   /**
    * Passes an empty group, which still writes an empty group element.
    */
   public final boolean addContact(String jid, String name) {
      return this.addContactWithGroup(jid, name, "");
   }

   /**
    * Sends a subscribe presence and a roster set in one sendStanza call; the name attribute
    * appears only when the name is non-empty. The jid goes into pendingSubscribes before sending,
    * whatever the outcome.
    */
   public final boolean addContactWithGroup(String jid, String name, String group) {
      String xml = "";
      xml = xml + "<presence to='" + ColorUtil.escapeXml(jid) + "' type='subscribe'/>";
      xml = xml + "<iq type='set' id='" + this.nextId() + "'>" + "<query xmlns='jabber:iq:roster'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "'" + (name.length() > 0 ? " name='" + ColorUtil.escapeXml(name) + "'" : "") + ">" + "<group>" + ColorUtil.escapeXml(group) + "</group>" + "</item>" + "</query>" + "</iq>";
      this.pendingSubscribes.put(jid, "1");
      return this.sendStanza(xml);
   }

   /**
    * Always writes the name attribute, even when empty, and replaces the groups with the single
    * group given.
    */
   public final boolean updateContact(String jid, String name, String group) {
      return this.sendStanza("<iq type='set' id='" + this.nextId() + "'>" + "<query xmlns='jabber:iq:roster'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "' name='" + ColorUtil.escapeXml(name) + "' >" + "<group>" + ColorUtil.escapeXml(group) + "</group>" + "</item>" + "</query>" + "</iq>");
   }

   /**
    * The local entry changes only if a roster push comes back, which handleRoster stores with
    * index 4.
    */
   public final boolean removeContact(String jid) {
      return this.sendStanza("<iq type='set' id='" + this.nextId() + "' >" + "<query xmlns='jabber:iq:roster'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "' subscription='remove'>" + "</item>" + "</query>" + "</iq>");
   }

   /**
    * Adds an active chat state, so the peer learns typing has ended when the message arrives.
    */
   public final boolean sendChatMessage(String to, String body) {
      return this.sendStanza("<message to='" + ColorUtil.escapeXml(to) + "' type='chat' >" + "<body>" + ColorUtil.escapeXml(body) + "</body>" + "<active xmlns='http://jabber.org/protocol/chatstates'/>" + "</message>");
   }

   public final void sendComposing(String to) {
      this.sendStanza("<message to='" + ColorUtil.escapeXml(to) + "' type='chat'>" + "<composing xmlns='http://jabber.org/protocol/chatstates'/>" + "</message>");
   }

   public final void sendActive(String to) {
      this.sendStanza("<message to='" + ColorUtil.escapeXml(to) + "' type='chat'>" + "<active xmlns='http://jabber.org/protocol/chatstates'/>" + "</message>");
   }

   /**
    * Empty result echoing the request's id, as an iq of type set or get needs an answer.
    */
   public final boolean sendIqResult(String to, String id) {
      return this.sendStanza("<iq type='result' to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "'/>");
   }

   /**
    * Both public join methods pass false, so these never ask for the room history to be skipped.
    */
   public final boolean joinRoomWithPassword(String room, String nick, String password) {
      return this.sendMucPresence(room, nick, false, password);
   }

   public final boolean joinRoom(String room, String nick) {
      return this.sendMucPresence(room, nick, false, "");
   }

   /**
    * Addresses room/nick. The password element appears only when non-empty, and the current show
    * and status go along.
    */
   private boolean sendMucPresence(String room, String nick, boolean noHistory, String password) {
      return this.sendStanza("<presence to='" + ColorUtil.escapeXml(room + "/" + nick) + "' >" + "<x xmlns='http://jabber.org/protocol/muc'>" + (noHistory?"<history maxstanzas='0'/>":"") + (password.length() > 0?"<password>" + ColorUtil.escapeXml(password) + "</password>":"") + "</x>" + "<show>" + ColorUtil.escapeXml(presenceShowName(this.getShow())) + "</show>" + "<status>" + ColorUtil.escapeXml(this.getStatusText()) + "</status>" + "</presence>");
   }

   public final boolean leaveRoom(String room, String nick) {
      return this.sendStanza("<presence to='" + ColorUtil.escapeXml(room + "/" + nick) + "' type='unavailable'/>");
   }

   public final boolean sendRoomMessage(String room, String body) {
      return this.sendStanza("<message to='" + ColorUtil.escapeXml(room) + "' type='groupchat' >" + "<body>" + ColorUtil.escapeXml(body) + "</body>" + "</message>");
   }

   public final boolean sendRoomSubject(String room, String subject) {
      return this.sendStanza("<message to='" + ColorUtil.escapeXml(room) + "' type='groupchat' >" + "<subject>" + ColorUtil.escapeXml(subject) + "</subject>" + "</message>");
   }

   /**
    * Records type 12 under the id as a string, the same form handleStanza reads from replies.
    */
   public final boolean requestVCard(String jid) {
      String id = "" + this.nextId();
      String xml = "<iq to='" + ColorUtil.escapeXml(jid) + "' type='get' id='" + id + "'>" + "<vCard xmlns='vcard-temp'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(12));
      return this.sendStanza(xml);
   }

   /**
    * Has no to attribute, so the request concerns the own account; the reply is handled like any
    * type-12 reply.
    */
   public final boolean requestOwnVCard() {
      String id = "" + this.nextId();
      String xml = "<iq type='get' id='" + id + "'>" + "<vCard xmlns='vcard-temp'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(12));
      return this.sendStanza(xml);
   }

   /**
    * content is placed inside the iq verbatim, so the caller supplies well-formed XML. Only an
    * error reply is reported.
    */
   public final boolean sendRawIq(String content) {
      String id = "" + this.nextId();
      String xml = "<iq type='set' id='" + id + "'>" + content + "</iq>";
      this.pendingIqTypes.put(id, new Integer(14));
      return this.sendStanza(xml);
   }

   public final boolean setRole(String occupant, int role, String reason) {
      return this.sendStanza("<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(ColorUtil.removeResource(occupant)) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/muc#admin'>" + "<item nick='" + ColorUtil.escapeXml(ColorUtil.getResource(occupant)) + "' role='" + roleName(role) + "'>" + "<reason>" + ColorUtil.escapeXml(reason) + "</reason>" + "</item>" + "</query>" + "</iq>");
   }

   /**
    * occupant supplies only the room; the affiliation applies to jid.
    */
   public final boolean setAffiliation(String occupant, String jid, int affiliation, String reason) {
      return this.sendStanza("<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(ColorUtil.removeResource(occupant)) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/muc#admin'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "' affiliation='" + affiliationName(affiliation) + "'>" + "<reason>" + ColorUtil.escapeXml(reason) + "</reason>" + "</item>" + "</query>" + "</iq>");
   }

   public final boolean requestAffiliationList(String room, int affiliation) {
      return this.sendStanza("<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(room) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/muc#admin'>" + "<item affiliation='" + affiliationName(affiliation) + "'/>" + "</query>" + "</iq>");
   }

   /**
    * Values are Integer affiliation codes; each entry becomes one item in a single admin set.
    */
   public final boolean setAffiliations(String room, ObjectMap affiliations) {
      String xml = "<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(room) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/muc#admin'>";
      ObjectList jids = affiliations.keys();

      for(int i = 0; i < jids.size(); ++i) {
         String jid = (String)jids.elementAt(i);
         int affiliation = ((Integer)affiliations.get(jid)).intValue();
         xml = xml + "<item jid='" + ColorUtil.escapeXml(jid) + "' affiliation='" + affiliationName(affiliation) + "'/>";
      }

      return this.sendStanza(xml + "</query>" + "</iq>");
   }

   /**
    * language goes into xml:lang so the room can label the form.
    */
   public final boolean requestRoomConfig(String room, String language) {
      return this.sendStanza("<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(room) + "' type='get' xml:lang='" + ColorUtil.escapeXml(language) + "'>" + "<query xmlns='http://jabber.org/protocol/muc#owner'/>" + "</iq>");
   }

   /**
    * form is inserted verbatim inside the owner query.
    */
   public final boolean sendRoomConfig(String room, String form) {
      return this.sendStanza("<iq id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(room) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/muc#owner'>" + form + "</query>" + "</iq>");
   }

   /**
    * Answers a file offer under its own id; method is written unescaped as the chosen stream
    * method.
    */
   public final boolean sendStreamInitResult(String to, String id, String method) {
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='result'>";
      xml = xml + "<si xmlns='http://jabber.org/protocol/si'>";
      xml = xml + "<feature xmlns='http://jabber.org/protocol/feature-neg'>";
      xml = xml + "<x xmlns='jabber:x:data' type='submit'>";
      xml = xml + "<field var='stream-method'>";
      xml = xml + "<value>" + method + "</value>";
      xml = xml + "</field>";
      xml = xml + "</x>";
      xml = xml + "</feature>";
      xml = xml + "</si>";
      return this.sendStanza(xml + "</iq>");
   }

   /**
    * Code 4 maps to bad-request in errorCondition.
    */
   public final boolean sendBadRequest(String to, String id) {
      return this.sendError(to, id, 4);
   }

   /**
    * Uses the numeric 403 error form with text, unlike sendError's condition element.
    */
   public final boolean sendDeclined(String to, String id) {
      return this.sendStanza("<iq to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "' type='error'>" + "<error code='403'>Declined</error>" + "</iq>");
   }

   public final boolean sendNotFound(String to, String id) {
      return this.sendStanza("<iq to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "' type='error'>" + "<error code='404' type='cancel'/>" + "</iq>");
   }

   /**
    * Records type 4 under the caller's id. Each method becomes one option value, written
    * unescaped.
    */
   public final boolean sendFileOffer(String to, String id, String sid, String name, int size, ObjectList methods) {
      String xml = "";
      xml = xml + "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>";
      xml = xml + "<si xmlns='http://jabber.org/protocol/si' id='" + ColorUtil.escapeXml(sid) + "' profile='http://jabber.org/protocol/si/profile/file-transfer'>";
      xml = xml + "<file xmlns='http://jabber.org/protocol/si/profile/file-transfer' name='" + ColorUtil.escapeXml(name) + "' size='" + size + "'/>";
      xml = xml + "<feature xmlns='http://jabber.org/protocol/feature-neg'>";
      xml = xml + "<x xmlns='jabber:x:data' type='submit'>";
      xml = xml + "<field var='stream-method' type='list-single'>";

      for(int i = 0; i < methods.size(); ++i) {
         xml = xml + "<option><value>" + methods.elementAt(i) + "</value></option>";
      }

      xml = xml + "</field>";
      xml = xml + "</x>";
      xml = xml + "</feature>";
      xml = xml + "</si>";
      xml = xml + "</iq>";
      this.pendingIqTypes.put(id, new Integer(4));
      return this.sendStanza(xml);
   }

   /**
    * Records type 1, so a result reaches onIbbOpened with this id.
    */
   public final boolean sendIbbOpen(String to, String id, String sid, int blockSize) {
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<open xmlns='http://jabber.org/protocol/ibb' sid='" + ColorUtil.escapeXml(sid) + "' block-size='" + blockSize + "'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(1));
      return this.sendStanza(xml);
   }

   /**
    * Sent as a message, so only an error message clears the type-2 id.
    */
   public final boolean sendIbbData(String to, String id, String sid, int seq, String data) {
      String xml = "<message id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "'>" + "<data xmlns='http://jabber.org/protocol/ibb' sid='" + ColorUtil.escapeXml(sid) + "' seq='" + seq + "'>" + data + "</data>" + "</message>";
      this.pendingIqTypes.put(id, new Integer(2));
      return this.sendStanza(xml);
   }

   /**
    * Records type 3; only an error reply is reported.
    */
   public final boolean sendIbbClose(String to, String id, String sid) {
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<close xmlns='http://jabber.org/protocol/ibb' sid='" + ColorUtil.escapeXml(sid) + "'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(3));
      return this.sendStanza(xml);
   }

   /**
    * Maps codes to condition names; 6 and every unknown code, such as 0, give forbidden.
    */
   private static String errorCondition(int code) {
      switch(code) {
      case 1:
         return "feature-not-implemented";
      case 2:
         return "not-allowed";
      case 3:
         return "not-authorized";
      case 4:
         return "bad-request";
      case 5:
         return "internal-server-error";
      case 6:
      default:
         return "forbidden";
      case 7:
         return "remote-server-timeout";
      case 8:
         return "not-acceptable";
      case 9:
         return "item-not-found";
      }
   }

   /**
    * Error iq of type cancel whose condition element is in the stanza-errors namespace.
    */
   public final boolean sendError(String to, String id, int code) {
      String condition = errorCondition(code);
      return sendStanza("<iq to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "' type='error'>" + "<error type='cancel'>" + "<" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>" + "</error>" + "</iq>");
   }

   /**
    * Same error body, but carried in a message.
    */
   public final boolean sendMessageError(String to, String id, int code) {
      String condition = errorCondition(code);
      return sendStanza("<message to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "' type='error'>" + "<error type='cancel'>" + "<" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>" + "</error>" + "</message>");
   }

   /**
    * Records type 18; the result's first streamhost reaches onStreamhosts.
    */
   public final boolean requestProxies(String to) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/bytestreams'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(18));
      return this.sendStanza(xml);
   }

   /**
    * port and zeroconf attributes are written only when non-empty. Type 19 is recorded under the
    * caller's id.
    */
   public final boolean sendStreamhostOffer(String to, String id, String sid, String jid, String host, String port, String zeroconf) {
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/bytestreams' sid='" + ColorUtil.escapeXml(sid) + "' mode='tcp'>" + "<streamhost jid='" + ColorUtil.escapeXml(jid) + "' host='" + ColorUtil.escapeXml(host) + "' " + (port.length() > 0 ? "port='" + ColorUtil.escapeXml(port) + "'" : "") + " " + (zeroconf.length() > 0 ? "zeroconf='" + ColorUtil.escapeXml(zeroconf) + "'" : "") + " />" + "</query>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(19));
      return this.sendStanza(xml);
   }

   /**
    * Starts the two-step proxy search with type 20.
    */
   public final boolean requestDiscoItems(String to) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/disco#items' />" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(20));
      return this.sendStanza(xml);
   }

   /**
    * Sends one info query per item with a jid, each recorded as type 21. It does not wait for
    * replies, so the answers come back in any order.
    */
   private void handleQueryItems(XmlParser query) {
      XmlParser child = new XmlParser();

      while(query.readNextChild(child)) {
         String jid;
         if(child.readName().equals("item") && (jid = child.readAttribute("jid")).length() > 0) {
            String id = "" + this.nextId();
            String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(jid) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/disco#info' />" + "</iq>";
            this.pendingIqTypes.put(id, new Integer(21));
            this.sendStanza(xml);
         }
      }

   }

   /**
    * Stops at the first proxy identity of type bytestreams, so each responding jid is reported at
    * most once.
    */
   private void handleProxyIdentity(String from, XmlParser query) {
      XmlParser child = new XmlParser();

      while(query.readNextChild(child)) {
         if(child.readName().equals("identity") && child.readAttribute("category").equals("proxy") && child.readAttribute("type").equals("bytestreams")) {
            this.listener.onProxyFound(from);
            return;
         }
      }

   }

   /**
    * Records type 22, so a result reaches onStreamActivated with this id.
    */
   public final boolean activateStream(String to, String id, String sid, String proxyJid) {
      String xml = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<query xmlns='http://jabber.org/protocol/bytestreams' sid='" + ColorUtil.escapeXml(sid) + "'>" + "<activate>" + ColorUtil.escapeXml(proxyJid) + "</activate>" + "</query>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(22));
      return this.sendStanza(xml);
   }

   /**
    * Answers a streamhost offer under its id, naming the host actually used.
    */
   public final boolean sendStreamhostUsed(String to, String id, String jid) {
      return this.sendStanza("<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='result'>" + "<query xmlns='http://jabber.org/protocol/bytestreams'>" + "<streamhost-used jid='" + ColorUtil.escapeXml(jid) + "'/>" + "</query>" + "</iq>");
   }

   public final boolean sendGatewayBody(String to, String body) {
      return this.sendStanza("<iq id='" + this.nextId() + "' type='set' to='" + ColorUtil.escapeXml(to) + "'>" + "<gtalk2voip xmlns='http://www.gateway.example/session'>" + "<body>" + ColorUtil.escapeXml(body) + "</body>" + "</gtalk2voip>" + "</iq>");
   }

   /**
    * Records type 17; handleStanza sends the current presence to the service on success.
    */
   public final boolean registerAccount(String to, String username, String password) {
      String id = "" + this.nextId();
      String xml = "<iq type='set' to='" + ColorUtil.escapeXml(to) + "' id='" + id + "'>" + "<query xmlns='jabber:iq:register'>" + "<username>" + ColorUtil.escapeXml(username) + "</username>" + "<password>" + ColorUtil.escapeXml(password) + "</password>" + "</query>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(17));
      return this.sendStanza(xml);
   }

   /**
    * Sends unsubscribe, the registration removal and the roster removal as three stanzas. Their
    * results are ignored, and the method returns true every time.
    */
   public final boolean unregisterAccount(String to) {
      this.sendStanza("<presence to='" + ColorUtil.escapeXml(to) + "' type='unsubscribe'/>");
      this.sendStanza("<iq type='set' to='" + ColorUtil.escapeXml(to) + "' id='" + this.nextId() + "'>" + "<query xmlns='jabber:iq:register'>" + "<remove/>" + "</query>" + "</iq>");
      this.sendStanza("<iq type='set' id='" + this.nextId() + "' >" + "<query xmlns='jabber:iq:roster'>" + "<item jid='" + ColorUtil.escapeXml(to) + "' subscription='remove'>" + "</item>" + "</query>" + "</iq>");
      return true;
   }

   /**
    * The node attribute is written only when non-empty. The result is parsed by handleDiscoItems.
    */
   public final boolean requestDiscoItemsNode(String to, String node) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/disco#items' " + (node.length() > 0 ? "node='" + ColorUtil.escapeXml(node) + "'" : "") + "/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(5));
      return this.sendStanza(xml);
   }

   /**
    * Like requestDiscoItemsNode, but type 6 and parsed by handleDiscoInfo.
    */
   public final boolean requestDiscoInfoNode(String to, String node) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='http://jabber.org/protocol/disco#info' " + (node.length() > 0 ? "node='" + ColorUtil.escapeXml(node) + "'" : "") + "/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(6));
      return this.sendStanza(xml);
   }

   public final boolean requestRegistration(String to) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='jabber:iq:register'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(7));
      return this.sendStanza(xml);
   }

   /**
    * fields is inserted verbatim; only an error reply is reported.
    */
   public final boolean setRegistrationFields(String to, String fields) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<query xmlns='jabber:iq:register'>" + fields + "</query>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(8));
      return this.sendStanza(xml);
   }

   /**
    * sessionid and action attributes appear only when non-empty. body is inserted verbatim.
    */
   public final boolean sendCommand(String to, String node, String action, String sessionId, String body) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<command xmlns='http://jabber.org/protocol/commands' node='" + ColorUtil.escapeXml(node) + "'" + (sessionId.length() > 0 ? " sessionid='" + ColorUtil.escapeXml(sessionId) + "'" : "") + (action.length() > 0 ? " action='" + ColorUtil.escapeXml(action) + "'" : "") + ">" + body + "</command>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(9));
      return this.sendStanza(xml);
   }

   public final boolean requestSearchForm(String to) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='get'>" + "<query xmlns='jabber:iq:search'/>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(10));
      return this.sendStanza(xml);
   }

   /**
    * fields is inserted verbatim; the reply reaches onSearchResult or onSearchError.
    */
   public final boolean submitSearch(String to, String fields) {
      String id = "" + this.nextId();
      String xml = "<iq id='" + id + "' to='" + ColorUtil.escapeXml(to) + "' type='set'>" + "<query xmlns='jabber:iq:search'>" + fields + "</query>" + "</iq>";
      this.pendingIqTypes.put(id, new Integer(11));
      return this.sendStanza(xml);
   }

   /**
    * Writes features from last to first.
    */
   public final boolean sendDiscoInfoResult(String to, String id, ObjectList features) {
      String iq = "<iq id='" + ColorUtil.escapeXml(id) + "' to='" + ColorUtil.escapeXml(to) + "' type='result'>";
      iq += "<query xmlns='http://jabber.org/protocol/disco#info'>";

      for(int i = features.size() - 1; i >= 0; --i) {
         iq += "<feature var='" + ColorUtil.escapeXml((String)features.elementAt(i)) + "'/>";
      }

      iq += "</query>";
      iq += "</iq>";
      return this.sendStanza(iq);
   }

   public final boolean sendVersionResult(String to, String id, String name, String version, String os) {
      String xml = "<iq type='result' to='" + ColorUtil.escapeXml(to) + "' id='" + ColorUtil.escapeXml(id) + "'>" + "<query xmlns='jabber:iq:version'>" + "<name>" + ColorUtil.escapeXml(name) + "</name>" + "<version>" + ColorUtil.escapeXml(version) + "</version>" + "<os>" + ColorUtil.escapeXml(os) + "</os>" + "</query>" + "</iq>";
      return this.sendStanza(xml);
   }

   public final boolean updateGatewayContact(String to, String jid, String name, String group) {
      String xml = "<iq type='set' id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(to) + "'>" + "<query xmlns='jabber:iq:roster:gtalk2voip-transport'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "' name='" + ColorUtil.escapeXml(name) + "' >" + "<group>" + ColorUtil.escapeXml(group) + "</group>" + "</item>" + "</query>" + "</iq>";
      return this.sendStanza(xml);
   }

   public final boolean removeGatewayContact(String to, String jid) {
      String xml = "<iq type='set' id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(to) + "'>" + "<query xmlns='jabber:iq:roster:gtalk2voip-transport'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "' subscription='remove'>" + "</item>" + "</query>" + "</iq>";
      return this.sendStanza(xml);
   }

   /**
    * Sends the subscribe and subscribed iqs together in one sendStanza call, each with its own id.
    */
   public final boolean addGatewayContact(String to, String jid) {
      String xml = "";
      xml = xml + "<iq type='set' id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(to) + "' >" + "<query xmlns='jabber:iq:subscribe:gtalk2voip-transport'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "'>" + "</item>" + "</query>" + "</iq>";
      xml = xml + "<iq type='set' id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(to) + "' >" + "<query xmlns='jabber:iq:subscribed:gtalk2voip-transport'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "'>" + "</item>" + "</query>" + "</iq>";
      return this.sendStanza(xml);
   }

   public final boolean requestGatewaySubscribe(String to, String jid) {
      String xml = "";
      return this.sendStanza(xml + "<iq type='set' id='" + this.nextId() + "' to='" + ColorUtil.escapeXml(to) + "' >" + "<query xmlns='jabber:iq:subscribe:gtalk2voip-transport'>" + "<item jid='" + ColorUtil.escapeXml(jid) + "'>" + "</item>" + "</query>" + "</iq>");
   }

   /**
    * target is the local part only; the gateway domain and the Gateway resource are appended here.
    */
   public final boolean sendSessionRedirect(String sessionId, String initiator, String target) {
      return this.sendStanza("<iq to='" + ColorUtil.escapeXml(initiator) + "' type='set' id='" + this.nextId() + "' >" + "<session type='redirect' id='" + ColorUtil.escapeXml(sessionId) + "' initiator='" + ColorUtil.escapeXml(initiator) + "'" + " xmlns='http://www.google.com/session'>" + "<target name='" + ColorUtil.escapeXml(target) + "@gateway.example/Gateway' />" + "</session>" + "</iq>");
   }
}
