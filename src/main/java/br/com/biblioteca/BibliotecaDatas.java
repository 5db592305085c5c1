package br.com.biblioteca;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

public class BibliotecaDatas {

    public static String format(LocalDateTime data, String pattern) {
        // A null date gives null, which the DAOs bind as SQL NULL.
        return data == null ? null : data.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Aceita padrões com ou sem hora; sem hora, a data fica no início do dia.
     */
    public static LocalDateTime parse(String data, String pattern) {
        // parseDefaulting fills the time only when the pattern has no time fields, so a pattern
        // such as dd/MM/yyyy yields midnight.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern(pattern)
                .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                .toFormatter();
        return LocalDateTime.parse(data, formatter);
    }

    public static LocalDateTime parseWithTime(String data, String pattern) {
        // The pattern must contain the time. Without it, or with text that does not match,
        // DateTimeParseException is thrown.
        return LocalDateTime.parse(data, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Dias corridos da data até hoje: positivo para datas passadas, negativo para futuras.
     */
    public static long calcularDiferencaDias(LocalDateTime data) {
        // Only the dates are compared, so a time of 23:59 yesterday still counts as 1. Today comes
        // from the system default zone.
        return ChronoUnit.DAYS.between(data.toLocalDate(), LocalDate.now());
    }
}
