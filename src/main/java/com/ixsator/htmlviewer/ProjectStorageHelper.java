/*
 * Stores HTML projects as folders under "projects" in the app's private files directory.
 * getProjectsRoot creates that folder on demand, and the other methods build on it. listProjects
 * returns the names of its entries. createProject makes a named folder with css, js and images
 * subfolders, starter index.html, style.css and script.js files, and a copy of a drawable as
 * images/sample.png. An existing project folder is returned untouched.
 */
package com.ixsator.htmlviewer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProjectStorageHelper {
    public static File getProjectsRoot(Context context) {
        // Created on first use so callers can write into it at once; the result of mkdirs is not
        // checked.
        File root = new File(context.getFilesDir(), "projects");
        if (!root.exists()) root.mkdirs();
        return root;
    }

    public static String[] listProjects(Context context) {
        File root = getProjectsRoot(context);
        // Returns entry names rather than full paths, including any plain files; File.list returns
        // null if the listing fails.
        return root.list();
    }

    public static File createProject(Context context, String projectName) {
        File projectsRoot = getProjectsRoot(context);
        File projectDir = new File(projectsRoot, projectName);
        
        // Scaffolding runs only when the folder is missing, so an existing project, even a partly
        // built one, is returned unchanged.
        if (!projectDir.exists()) {
            projectDir.mkdirs();
            
            // Create project structure
            File cssDir = new File(projectDir, "css");
            cssDir.mkdirs();
            File jsDir = new File(projectDir, "js");
            jsDir.mkdirs();
            File imagesDir = new File(projectDir, "images");
            imagesDir.mkdirs();
            
            // Create sample HTML file
            File indexFile = new File(projectDir, "index.html");
            // Each file is written in its own try block, so a failed write is printed and the
            // remaining files are still attempted. The project name goes verbatim into the page
            // title, the heading and the script's log text.
            try (FileWriter writer = new FileWriter(indexFile)) {
                writer.write("<!DOCTYPE html>\n<html>\n<head>\n  <meta charset=\"UTF-8\">\n  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n  <title>" + projectName + "</title>\n  <link rel=\"stylesheet\" href=\"css/style.css\">\n</head>\n<body>\n  <header>\n    <h1>Welcome to " + projectName + "</h1>\n  </header>\n  <main>\n    <p>This is your new HTML project. Start editing to see the magic happen!</p>\n    <img src=\"images/sample.png\" alt=\"Sample Image\">\n  </main>\n  <script src=\"js/script.js\"></script>\n</body>\n</html>");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Create sample CSS file
            File cssFile = new File(cssDir, "style.css");
            try (FileWriter writer = new FileWriter(cssFile)) {
                writer.write("body {\n  font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", Roboto, Helvetica, Arial, sans-serif;\n  line-height: 1.6;\n  background-color: #f0f2f5;\n  color: #333;\n  margin: 0;\n  padding: 20px;\n}\n\nheader {\n  background-color: #18656C;\n  color: white;\n  padding: 1rem;\n  text-align: center;\n  border-radius: 8px;\n}\n\nmain {\n  margin-top: 20px;\n}\n\nimg {\n  max-width: 100%;\n  height: auto;\n  display: block;\n  margin: 20px auto;\n  border-radius: 8px;\n  box-shadow: 0 4px 8px rgba(0,0,0,0.1);\n}");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Create sample JavaScript file
            File jsFile = new File(jsDir, "script.js");
            try (FileWriter writer = new FileWriter(jsFile)) {
                writer.write("document.addEventListener('DOMContentLoaded', function() {\n  console.log('Project " + projectName + " is ready!');\n});");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Copy sample image from resources
            copySampleImage(context, imagesDir);
        }
        return projectDir;
    }
    
    private static void copySampleImage(Context context, File imagesDir) {
        // Copies the raw bytes of the launcher drawable to sample.png, which the starter
        // index.html references. The 1 KB buffer loop ends when read returns -1 at the end of the
        // stream.
        try (InputStream inputStream = context.getResources().openRawResource(R.drawable.ic_launcher);
             OutputStream outputStream = new FileOutputStream(new File(imagesDir, "sample.png"))) {
            
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
