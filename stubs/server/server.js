// Stand-in for the school API, the chat-broadcast API and the Socket.IO chat server, which can't be
// had here. Data comes from data.json; all state is kept in memory, so each start begins from
// data.json again. REST under /api/ and /chat/, Socket.IO on path /chatService, all on
// 127.0.0.1:PORT (default 3000).
const http = require('http');
const crypto = require('crypto');
const path = require('path');
const fs = require('fs');
const { Server } = require('socket.io');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const port = Number(process.env.PORT) || 3000;

const rooms = new Map(); // roomId -> [{timestamp, idFrom, idTo, message, date}]
let lastTimestamp = 0;

function log(line) {
    console.log(`${new Date().toISOString()} ${line}`);
}

function findTeacher(id) {
    return data.teachers.find((t) => t.id === Number(id));
}

function findUnit(id) {
    for (const teacher of data.teachers) {
        for (const course of teacher.courses) {
            for (const student of course.students) {
                const unit = student.ups.find((u) => u.id === Number(id));
                if (unit) return unit;
            }
        }
    }
    return null;
}

function pad(n) {
    return String(n).padStart(2, '0');
}

// Local time as "yyyy-MM-dd HH:mm".
function formatDate(ms) {
    const d = new Date(ms);
    return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}`;
}

// Stores a message in the room; timestamps are strictly increasing across the whole server.
function storeMessage(roomId, idFrom, idTo, message) {
    lastTimestamp = Math.max(Date.now(), lastTimestamp + 1);
    const stored = {
        timestamp: lastTimestamp,
        idFrom: String(idFrom),
        idTo: String(idTo),
        message: String(message),
        date: formatDate(lastTimestamp),
    };
    if (!rooms.has(roomId)) rooms.set(roomId, []);
    rooms.get(roomId).push(stored);
    return stored;
}

function relay(roomId, m) {
    io.to(roomId).emit('message', m.idFrom, m.message, m.date, m.timestamp, m.idTo);
}

// History as one string: '"' then each message as escaped JSON followed by "$$#$$".
function historyString(roomId) {
    let out = '"';
    for (const m of rooms.get(roomId) || []) {
        const json = JSON.stringify({
            strTimestamp: String(m.timestamp),
            idFrom: m.idFrom,
            idTo: m.idTo,
            strMessage: m.message,
            strDate: m.date,
        });
        out += json.replace(/"/g, '\\"') + '$$#$$';
    }
    return out;
}

function sum(list) {
    return list.reduce((a, b) => a + b, 0);
}

function coursesOf(teacher) {
    return teacher.courses.map((course) => {
        const arrayStudents = course.students.map((student) => {
            const ups = student.ups.map((u) => ({
                id: u.id,
                badge: u.badge,
                strName: u.strName,
                strSurname: u.strSurname,
                airlaunchId: u.airlaunchId,
                strMail: u.strMail,
                strPhone: u.strPhone,
            }));
            return {
                id: student.id,
                strCode: student.strCode,
                badge: sum(ups.map((u) => u.badge)),
                strName: student.strName,
                ups,
            };
        });
        return {
            id: course.id,
            strName: course.strName,
            badge: sum(arrayStudents.map((s) => s.badge)),
            arrayStudents,
        };
    });
}

// Each handler returns [status, answer, extra log text].
const routes = {
    '/api/susers/teach/login': (body) => {
        const teacher = data.teachers.find((t) => t.strMail === body.strMail && t.password === body.strPwd);
        if (!teacher) return [401, { message: 'Wrong mail or password' }, `mail=${body.strMail}`];
        return [200, {
            message: 'Login ok',
            user: {
                id: teacher.id,
                strName: teacher.strName,
                strSurname: teacher.strSurname,
                strMail: teacher.strMail,
                lang: teacher.lang,
                token: crypto.randomBytes(24).toString('hex'),
                idApp: teacher.idApp,
                strPhone: teacher.strPhone,
            },
        }, `teacher=${teacher.id} airlaunchId=${body.airlaunchId}`];
    },
    '/api/susers/teach/students': (body) => {
        const teacher = findTeacher(body.userTeachId);
        if (!teacher) return [404, { message: 'Unknown teacher' }, `teacher=${body.userTeachId}`];
        return [200, { message: 'Ok', arrayCourses: coursesOf(teacher) }, `teacher=${teacher.id}`];
    },
    '/api/susers/teach/pwdrecovery': (body) => {
        const teacher = data.teachers.find((t) => t.strMail === body.strMail);
        if (!teacher) return [404, { message: 'Unknown mail' }, `mail=${body.strMail}`];
        return [200, { message: `A mail to recover the password has been sent to ${teacher.strMail}` }, `mail=${body.strMail}`];
    },
    '/api/susers/teach/updatepassword': (body) => {
        const teacher = findTeacher(body.userTeachId);
        if (!teacher) return [404, { message: 'Unknown teacher' }, `teacher=${body.userTeachId}`];
        if (teacher.password !== body.strOldPwd) {
            return [403, { message: 'The old password is not right' }, `teacher=${teacher.id}`];
        }
        teacher.password = body.strNewPwd;
        return [200, { message: 'Password changed' }, `teacher=${teacher.id}`];
    },
    '/api/susers/teach/logout': (body) => {
        return [200, { message: 'Logged out' }, `teacher=${body.userId}`];
    },
    '/api/susers/chat/cleanbadge': (body) => {
        const unit = findUnit(body.userId);
        if (!unit) return [404, { message: 'Unknown parental unit' }, `unit=${body.userId}`];
        unit.badge = 0;
        return [200, { message: 'Badge cleaned' }, `unit=${unit.id}`];
    },
    '/chat/broadcast': (body) => {
        const targets = Array.isArray(body.targets) ? body.targets : [];
        if (targets.length === 0) return [400, { message: 'No targets' }, `name=${body.name}`];
        for (const t of targets) {
            relay(t.roomId, storeMessage(t.roomId, t.idFrom, t.idTo, body.message));
        }
        return [200, { message: `Message sent to ${targets.length} targets` },
            `name=${body.name} rooms=${targets.map((t) => t.roomId).join(',')}`];
    },
};

const server = http.createServer((req, res) => {
    let raw = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { raw += chunk; });
    req.on('end', () => {
        const url = req.url.split('?')[0];
        let result;
        let body;
        try {
            body = raw ? JSON.parse(raw) : {};
        } catch (e) {
            body = null;
        }
        if (req.method !== 'POST' || !routes[url]) {
            result = [404, { message: 'Not found' }, ''];
        } else if (body === null || typeof body !== 'object') {
            result = [400, { message: 'Body is not valid JSON' }, ''];
        } else {
            result = routes[url](body);
        }
        const [status, answer, extra] = result;
        res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
        res.end(JSON.stringify(answer));
        log(`${req.method} ${url} -> ${status} ${extra}`.trim());
    });
});

const io = new Server(server, { path: '/chatService' });

io.on('connection', (socket) => {
    log(`socket ${socket.id} connected`);

    socket.on('connectUser', (d) => {
        if (socket.data.roomId && socket.data.roomId !== d.roomId) socket.leave(socket.data.roomId);
        socket.join(d.roomId);
        socket.data.roomId = d.roomId;
        const count = (rooms.get(d.roomId) || []).length;
        log(`socket ${socket.id} connectUser user=${d.userId} target=${d.targetId} room=${d.roomId} history=${count}`);
        socket.emit('history', historyString(d.roomId));
    });

    socket.on('sendMessage', (d) => {
        const m = storeMessage(d.roomId, d.idFrom, d.idTo, d.message);
        log(`socket ${socket.id} sendMessage room=${d.roomId} from=${m.idFrom} to=${m.idTo} ts=${m.timestamp}`);
        relay(d.roomId, m);
    });

    for (const event of ['typing', 'stopTyping']) {
        socket.on(event, (nickname) => {
            log(`socket ${socket.id} ${event} nickname=${nickname} room=${socket.data.roomId}`);
            if (socket.data.roomId) socket.to(socket.data.roomId).emit(event, nickname);
        });
    }

    socket.on('exit', (d) => {
        log(`socket ${socket.id} exit user=${d.userId} room=${d.roomId}`);
        socket.leave(d.roomId);
        if (socket.data.roomId === d.roomId) delete socket.data.roomId;
    });

    socket.on('disconnect', (reason) => log(`socket ${socket.id} disconnected (${reason})`));
});

server.listen(port, '127.0.0.1', () => {
    console.log(`listening on ${server.address().port}`);
});
