package com.sina.weibocamera.camerakit.model.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the gallery: the paths of its pictures and videos, newest first, and the ones the
 * gallery shows now (all of them unless a filter is set).
 */
public class GalleryFolder {

    public interface MediaFilter {
        boolean accept(String path);
    }

    private String path;
    private String name;
    private List<String> images = new ArrayList<>();
    private MediaFilter filter;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the name set, else the folder's own name
     */
    public String getName() {
        return name != null ? name : path != null ? new File(path).getName() : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addImage(String imagePath) {
        images.add(imagePath);
    }

    public List<String> getImages() {
        return images;
    }

    public void setFilter(MediaFilter filter) {
        this.filter = filter;
    }

    public List<String> getFilteredImages() {
        if (filter == null) {
            return images;
        }
        List<String> filtered = new ArrayList<>();
        for (String image : images) {
            if (filter.accept(image)) {
                filtered.add(image);
            }
        }
        return filtered;
    }

    /**
     * @return the path of the first image shown, or null when none is
     */
    public String getFilteredFirstImageUrl() {
        List<String> filtered = getFilteredImages();
        return filtered.isEmpty() ? null : filtered.get(0);
    }

    public int getFilterdCount() {
        return getFilteredImages().size();
    }
}
