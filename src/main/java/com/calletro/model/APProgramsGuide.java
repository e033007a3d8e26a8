/*
 * Wraps a list of programs and answers schedule questions about it: grouping by day, and finding
 * the promoted, current, next or requested-time program. Each lookup walks the list in its stored
 * order and returns the first match, so the results depend on the list being ordered by start
 * time. The date grouping is built lazily and cached until it is replaced through
 * setProgramsByDate.
 */
package com.calletro.model;

import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class APProgramsGuide extends APModel {

    protected List<APProgram> programs;
    protected HashMap<String, List<APProgram>> programsByDate = null;


    public APProgramsGuide(List<APProgram> programs) {
        this.programs = programs;
    }


    public List<APProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<APProgram> programs) {
        this.programs = programs;
    }

    public HashMap<String, List<APProgram>> getProgramsByDate() {
        if (programsByDate == null) {
            // A LinkedHashMap keeps date keys in the order they first appear in the list, and each
            // group keeps list order. The cache is not rebuilt when setPrograms replaces the list.
            programsByDate = new LinkedHashMap<>();

            for (APProgram program: programs) {
                String orderKey = StringUtil.parseOrderDate(program.getStarts_at(), false, true);
                if (programsByDate.containsKey(orderKey)) {
                    List<APProgram> programsArray = programsByDate.get(orderKey);
                    programsArray.add(program);
                } else {
                    List<APProgram> programsArray = new ArrayList<>();
                    programsArray.add(program);
                    programsByDate.put(orderKey, programsArray);
                }
            }
        }
        return programsByDate;
    }

    public void setProgramsByDate(HashMap<String, List<APProgram>> programsByDate) {
        this.programsByDate = programsByDate;
    }

    public APProgram getCurrentlyPromotedProgram() {
        if (programs != null && programs.size() > 0) {

            // Only the first program is checked. It must be running now and its is_live must parse
            // as true, case-insensitively, so a null or "1" value gives null.
            APProgram program = programs.get(0);
            if (DateUtil.isProgramCurrentlyRunning (program) && Boolean.parseBoolean(program.is_live)) {
                return program;
            }
        }

        return null;
    }


    public APProgram getCurrentProgram() {
        if (programs != null && programs.size() > 0) {
            for (APProgram program: programs) {
                if (DateUtil.isProgramCurrentlyRunning(program))
                    return program;
            }
        }

        return null;
    }

    public APProgram getNextProgram() {
        APProgram nextProgram = null;
        if (programs != null && programs.size() > 0) {
            for (APProgram program: programs) {
                // Returns the first program in list order that starts after now, which is the
                // soonest one only if the list is sorted by start.
                Date startsDate = DateUtil.getOrderDate(program.getStarts_at());
                Date currentDate = new Date();
                if (currentDate.before(startsDate)) {
                    nextProgram = program;
                    break;
                }
            }
        }

        return nextProgram;
    }


    public APProgram getProgramOnRequestedTime(Date requestedTime) {
        if (programs != null && programs.size() > 0) {
            for (APProgram program: programs) {
                if (DateUtil.isProgramsOnRequestedTime(program, requestedTime))
                    return program;
            }
        }

        return null;
    }

}
