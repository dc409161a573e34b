package bridano;

/** state of a joined room: own nick, the occupants, join time (0 when not joined), own affiliation and role, and the room's roster entry
 *
 */
final class SessionState {
    public String nick;
    public ObjectMap occupants;
    /**
     * The three values start at 0; reset() clears only the occupants and leaves them untouched.
     */
    public int joinedAt,affiliation,role;
    public ItemData contact;
    
    public SessionState() {
        super();
        nick="";
        occupants=new ObjectMap();
        joinedAt=0;
        affiliation=0;
        role=0;
        contact=new ItemData();
	} 
    /**
     * Only the occupants are cleared; nick, the three values and contact are kept.
     */
    public final void reset() 
    {
        occupants.clear();
    } 
}
