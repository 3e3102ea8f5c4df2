/*
 * Pairs a public label string with a public icon image, both set once by the constructor.
 */
import javax.microedition.lcdui.Image;

public final class FileEntry
{

    public String text;
    public Image icon;
    
    public FileEntry(FileSelector selector, String label, Image image)
    {
    
        text=label;
        icon=image;
        
    }
}
