/*
 * Loads a family definition from the app's bundled assets and parses it into a FamilyEntity with
 * the injected Simple XML Persister. The work runs lazily on each subscription, so every
 * subscriber triggers a fresh read and parse, and nothing is cached here. Every failure reaches
 * subscribers through onError as a FamilyParsingException rather than being thrown to the caller.
 */
package com.calletro.genericapp.zapp.uibuilder.file;

import android.content.Context;

import com.calletro.genericapp.zapp.uibuilder.exceptions.FamilyParsingException;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

public class FamilyXmlFileApi implements FamilyFileApi {

    private final Context context;
    private final Persister persister;

    public FamilyXmlFileApi(Context context, Persister persister) {
        this.context = context;
        this.persister = persister;
    }

    @Override
    public Observable<FamilyEntity> getFamily(final String familyName) {
        return Observable.create(new ObservableOnSubscribe<FamilyEntity>() {

            @Override
            public void subscribe(ObservableEmitter<FamilyEntity> emitter) throws Exception {
                try {

                    // For familyName "news" this opens news.xml at the assets root. If that file
                    // is missing, an IOException is thrown, and the outer catch reports it as a
                    // parsing error.
                    InputStream inputStream = getContext().getAssets().open(familyName + ".xml");
                    FamilyEntity familyEntity;
                    // The inner finally closes the stream whether or not parsing throws, and it
                    // does so before anything is emitted.
                    try {
                        familyEntity = parseXMLInputStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    // A null parse result is reported as FAMILY_NOT_FOUND, which keeps it separate
                    // from the parsing-failure message.
                    if (familyEntity != null) {
                        emitter.onNext(familyEntity);
                        emitter.onComplete();
                    }
                    else {
                        emitter.onError(new FamilyParsingException(FamilyParsingException.FAMILY_NOT_FOUND + familyName));
                    }

                } catch (Exception ex) {
                    // IO errors and XML errors both collapse into a PARSING_ERROR message that
                    // carries only the family name; the original exception is printed but is not
                    // part of the emitted error.
                    ex.printStackTrace();
                    emitter.onError(new FamilyParsingException(FamilyParsingException.PARSING_ERROR + familyName));
                }
            }
        });
    }

    private FamilyEntity parseXMLInputStream(InputStream inputStream) throws Exception{
        // Maps the XML document onto FamilyEntity and throws if the document does not fit that
        // class.
        return persister.read(FamilyEntity.class, inputStream);
    }

    public Context getContext() {
        return this.context;
    }
}
