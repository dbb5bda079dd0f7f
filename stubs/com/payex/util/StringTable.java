package com.payex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payex helper of this name, written for this project: a plain text table whose
 * columns are padded to their widest cell, with a line under the header row.
 */
public class StringTable {

    private final List<String[]> rows = new ArrayList<>();

    public static StringTable createTable(String[] headers) {
        StringTable table = new StringTable();
        table.addRow(headers);
        return table;
    }

    public void addRow(Object[] row) {
        String[] cells = new String[row.length];
        for (int i = 0; i < row.length; i++) {
            cells[i] = String.valueOf(row[i]);
        }
        rows.add(cells);
    }

    @Override
    public String toString() {
        int[] widths = new int[rows.get(0).length];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows.size(); r++) {
            String[] cells = rows.get(r).clone();
            for (int i = 0; i < cells.length; i++) {
                cells[i] = String.format("%-" + widths[i] + "s", cells[i]);
            }
            String line = String.join(" | ", cells).stripTrailing();
            sb.append(line).append('\n');
            if (r == 0) {
                sb.append("-".repeat(line.length())).append('\n');
            }
        }
        return sb.toString();
    }
}
