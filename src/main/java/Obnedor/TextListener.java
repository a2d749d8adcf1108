package Obnedor;

/** "TextListener" for the text data processing. */
public interface TextListener
{
	public void onText(String text);
}
