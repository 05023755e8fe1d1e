/*
 * Static helpers for linear interpolation, proportional scaling and drawing strings as sprite
 * glyphs. The helpers share no state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class GameUtil {

	/**
	 * Evaluates at target the line through the points (y0, x0) and (y1, x1), so the y arguments
	 * form the input axis. Equal y0 and y1 divide by zero in float and give an infinite or NaN
	 * result.
	 */
	public static float interpolate(float y0, float y1, float x0, float x1, float target) {
		float slope = (x1 - x0) / (y1 - y0);
		return (slope * target) + (x0 - (y0 * slope));
	}

	/**
	 * Computes maxVal*value/total in float and truncates toward zero; for example, scaleInt(200,
	 * 50, 80) gives 20. The product maxVal*value is taken in int before the conversion.
	 */
	public static int scaleInt(int total, int value, int maxVal) {
		return (int) ((float) (maxVal * value) / total);
	}

	public static float scaleFloat(float total, float value, float maxVal) {
		return (maxVal * value) / total;
	}

	/**
	 * Collects each word's alphabet indices and paints the word once a space or the end of the
	 * text is reached. A character missing from the alphabet keeps index 0, and the method always
	 * returns true.
	 */
	public static boolean drawText(Sprite glyph, String text, char[] alphabet, Graphics g, int x, int y, int maxWidth, int align) {
		int startX = x;
		int startY = y;
		int glyphWidth = glyph.getWidth();
		int glyphHeight = glyph.getHeight();

		int lineStart = 0;
		int lineX = startX;
		int[] charIndices = new int[text.length()];
		int textLen = text.length();
		int alphabetLen = alphabet.length;

		for (int i = 0; i < textLen + 1; i++) {
			char ch = ' ';
			if (i != textLen) {
				ch = text.charAt(i);
			}
			if (ch == ' ' || i == textLen) {
				// Fim de palavra: desenha os glifos acumulados
				for (int j = lineStart; j < i; j++) {
					if (j != textLen) {
						if (align == 0 || align == 4) {
							glyph.setFrame(charIndices[j]);
							glyph.setPosition(lineX + (j - lineStart) * glyphWidth, startY);
						} else if (align == 8) {
							int reverseIdx = (i - 1) - j + lineStart;
							glyph.setFrame(charIndices[reverseIdx]);
							glyph.setPosition((maxWidth - (lineX + (j - lineStart) * glyphWidth)) + x - glyphWidth, startY);
						}
						glyph.paint(g);
					}
				}
				lineStart = i + 1;
				lineX = startX + glyphWidth;
			} else {
				for (int j = 0; j < alphabetLen; j++) {
					if (ch == alphabet[j]) {
						charIndices[i] = j;
						break;
					}
				}
				// Quebra de linha ao ultrapassar a largura máxima
				if (startX + glyphWidth > maxWidth) {
					startY += glyphHeight;
					lineX = x;
					startX = x + (i - lineStart) * glyphWidth;
				}
			}
			startX += glyphWidth;
		}

		return true;
	}

}
