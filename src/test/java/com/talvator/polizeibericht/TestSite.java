package com.talvator.polizeibericht;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import newssite.NewsSite;

/**
 * The news site stand-in for a test, on report files in a fresh folder, listening where the app
 * looks for presseportal (the system property presseportal.url, set by the pom). Stop it after
 * the test.
 */
public final class TestSite {

    public final File folder;
    private final NewsSite site;

    private TestSite(File folder, NewsSite site) {
        this.folder = folder;
        this.site = site;
    }

    public static TestSite start() throws IOException {
        File folder = Files.createTempDirectory("newssite").toFile();
        int port = URI.create(System.getProperty("presseportal.url")).getPort();
        return new TestSite(folder, NewsSite.start(folder, port));
    }

    /** Writes a report of office newsroomId: title, date (dd.MM.yyyy HH:mm), paragraphs. */
    public File report(long newsroomId, long storyId, String title, String date, String... paragraphs) throws IOException {
        File office = new File(folder, String.valueOf(newsroomId));
        office.mkdirs();
        File file = new File(office, storyId + ".txt");
        Files.write(file.toPath(), (title + "\n" + date + "\n" + String.join("\n", paragraphs) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public void stop() {
        site.stop();
    }
}
