package bridano;

/** holder for a single text value
 * 
 *
 */
final class TextHolder {
    public String text;
    public TextHolder() {
        super();
        text="";
	}
} //TextHolder
