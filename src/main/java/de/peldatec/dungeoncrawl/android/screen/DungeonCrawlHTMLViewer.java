package de.peldatec.dungeoncrawl.android.screen;

import app.ui.HtmlViewerActivity;

/**
 * Shows the game's help, an HTML file from the raw resources.
 */
public class DungeonCrawlHTMLViewer extends HtmlViewerActivity {
}
