package bridano;

/** session storage holding a name, a map of state variables, three counters and item data
 *
 */
final class SessionState {
    public String name;
    public ObjectMap stateVariables;
    /**
     * The three counters start at 0; reset() clears only the variables and leaves them untouched.
     */
    public int first,last,current;
    public ItemData storage;
    
    public SessionState() {
        super();
        name="";
        stateVariables=new ObjectMap();
        first=0;
        last=0;
        current=0;
        storage=new ItemData();
	} 
    /**
     * Only the state variables are cleared; name, counters and storage are kept.
     */
    public final void reset() 
    {
        stateVariables.clear();
    } 
}
