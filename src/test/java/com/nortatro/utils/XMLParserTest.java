/*
 * Tests XMLParser's fetching and parsing against LastFmServer, which setUp starts on the loopback
 * address with a folder holding one image. Starting the server points the JVM's HTTP proxy at it,
 * so URLs naming ws.audioscrobbler.com reach it locally. tearDown stops the server and restores
 * the proxy settings. Two tests parse real replies; the others use fixed strings or a port with no
 * listener.
 */
package com.nortatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.nortatro.phone.LastFmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/**
 * XMLParser against the Last.fm stand-in on 127.0.0.1 and against a closed port. Robolectric
 * runs it because XMLParser logs with android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LastFmServer server;

    @Before
    public void setUp() throws Exception {
        // The server matches file names without extension, ignoring case, so this file answers
        // artist=Daft Punk.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png",
                new File(folder.getRoot(), "Daft Punk.png"));
        server = new LastFmServer(folder.getRoot());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsArtistImageUrlFromLastFmReply() throws Exception {
        XMLParser parser = new XMLParser();
        // URLEncoder turns the space into +, and the server decodes it back before matching.
        String xml = parser.getXmlFromUrl("http://ws.audioscrobbler.com/2.0/?method=artist.getinfo"
                + "&api_key=KEY&artist=" + URLEncoder.encode("Daft Punk", "UTF-8"));
        assertNotNull(xml);

        Document doc = parser.getDomElement(xml);
        NodeList images = doc.getElementsByTagName("image");
        String url = null;
        for (int i = 0; i < images.getLength(); i++) {
            Element e = (Element) images.item(i);
            if (e.getAttribute("size").contentEquals("extralarge")) {
                // All sizes carry the same URL; the loop keeps the last extralarge one.
                url = parser.getElementValue(e);
            }
        }
        // The space comes back as %20 because the server swaps URLEncoder's + for it.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/images/Daft%20Punk.png", url);
    }

    @Test
    public void unknownArtistGivesFailedReplyWithoutImage() {
        XMLParser parser = new XMLParser();
        // No file is named Nobody, so the reply is HTTP 200 with status failed and no image.
        String xml = parser.getXmlFromUrl("http://ws.audioscrobbler.com/2.0/?method=artist.getinfo"
                + "&api_key=KEY&artist=Nobody");
        Document doc = parser.getDomElement(xml);
        assertEquals("failed", doc.getDocumentElement().getAttribute("status"));
        assertEquals(0, doc.getElementsByTagName("image").getLength());
    }

    @Test
    public void emptyElementHasNoValue() {
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement("<lfm><image size=\"mega\"></image></lfm>");
        assertNull(parser.getElementValue((Element) doc.getElementsByTagName("image").item(0)));
    }

    @Test
    public void unreachableAddressGivesNull() throws Exception {
        int port;
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        socket.close();
        assertNull(new XMLParser().getXmlFromUrl("http://127.0.0.1:" + port + "/2.0/"));
    }

    @Test
    public void malformedXmlGivesNullDocument() {
        // The artist element is never closed, and null is expected rather than an exception.
        assertNull(new XMLParser().getDomElement("<lfm><artist></lfm>"));
    }
}
