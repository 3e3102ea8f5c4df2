import javax.microedition.lcdui.Image;

/* Назначение: хранение данных по иконкам языков
 */
public final class LanguageIcon {
    public String label;
    public Image icon;              // Графически представляет язык
    
    /**
     * Stores the label and icon; displayOwner is not kept.
     */
    public LanguageIcon(ScreenOwner displayOwner, String label, Image icon) {
        this.label = label;
        this.icon = icon;
    }
};
