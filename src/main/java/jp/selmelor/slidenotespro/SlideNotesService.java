package jp.selmelor.slidenotespro;

/**
 * The overlay service of the free flavour; it has no Google Tasks sign-in.
 */
public class SlideNotesService extends SlideNotesProService {
}
